/*
 * Contract for scheduling a delayed, time-bounded operation by id and cancelling it.
 */
package com.calmelio.beehd.utils;

public interface ICriticalOpScheduler
{
	int scheduleCriticalOp(long delay, long duration, long applicationCookie);
	void cancelCriticalOp(int opID);
}
