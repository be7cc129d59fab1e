/*
 * Forwards the opID extra of a received broadcast, or -1 when it is absent, to the
 * CriticalOpScheduler singleton, and does nothing while no scheduler exists.
 */
package com.calmelio.beehd.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		int opID = intent.getIntExtra("opID", -1);

		CriticalOpScheduler criticalOpScheduler = CriticalOpScheduler.getScheduler();
		if(criticalOpScheduler != null) {
			criticalOpScheduler.onCriticalOpStarted(opID); 
		}
	}
}
