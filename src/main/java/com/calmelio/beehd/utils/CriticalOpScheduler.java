package com.calmelio.beehd.utils;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import java.io.PrintStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Singleton: the native side is registered once, and the alarms and the op table live for the
 * whole process.
 */
public class CriticalOpScheduler implements ICriticalOpScheduler
{
	/**
	 * The "beehd" library must be loaded before any of the native methods below are called.
	 */
	static
	{
		System.loadLibrary("beehd");
	}
	private native long register();
	private native void onCriticalOp(long cookie);
	private native void unregister(long cookie);

	private static final long MAXDURATION = 5000; /* Wake up maximum this number of ms */
	private static final boolean FAKEIT = false; /* when true, always fields a successful Critical OP */

	////////// Testing code
	private static final boolean DEBUG = false;
	private PrintStream out;

	/**
	 * Wall-clock time, the same base as the RTC_WAKEUP alarm, so a change to the system clock
	 * shifts both.
	 */
	private static long timestamp()
	{
		return System.currentTimeMillis();
	}

	private synchronized void log(String fmt, Object... args)
	{
	}

	/**
	 * Releases the native registration made in the constructor.
	 */
	@Override
	public void finalize()
	{
		unregister(jniCookie);
		if (out != null)
		{
			out.close();
		}
	}

	////////// End of testing code

	private static final int requestCodeBase = (int)System.currentTimeMillis();
	
	private long jniCookie;
	private Context ctx;
	private Map<Integer, OpInfo> opMap;
	private PowerManager powerManager;
	private AlarmManager alarmManager;
	private AtomicInteger curId;

	static CriticalOpScheduler getScheduler()
	{
		return instance;
	}

	static CriticalOpScheduler instance;
	
	/**
	 * Only the first context is used; it is reduced to the application context, so no Activity is
	 * held. Later calls return the same instance.
	 */
	public static synchronized CriticalOpScheduler newScheduler(Context ctx)
	{
		if (instance != null)
			return instance;
		instance = new CriticalOpScheduler(ctx.getApplicationContext());
		return instance;
	}

	@SuppressLint({"UseSparseArrays", "SdCardPath"})
	private CriticalOpScheduler(Context ctx)
	{
		this.ctx = ctx;
		curId = new AtomicInteger(1);
		opMap = new HashMap<Integer, OpInfo>();
		jniCookie = register();
		alarmManager = (AlarmManager) this.ctx.getSystemService(Context.ALARM_SERVICE);
		powerManager = (PowerManager) this.ctx.getSystemService(Context.POWER_SERVICE);
	}

	class OpInfo
	{
		int id;
		long opStartTime;
		long opFinishTime;
		Semaphore cpuRelease;
		long appCookie;
		// Alarm may be set to null before the intent fetches the
		// expiry event. In this case, the OpInfo object must be kept
		// around until the intent fetches the expiry event
		PendingIntent alarm;
	}

	/**
	 * Every opMap access locks on the map, because the alarm path, the wait threads and callers
	 * use it concurrently.
	 */
	private OpInfo getOpInfo(int opId)
	{
		OpInfo oi;
		synchronized (opMap)
		{
			oi = opMap.get(opId);
		}
		return oi;
	}

	private void addOpInfo(OpInfo oi)
	{
		synchronized (opMap)
		{
			opMap.put(oi.id, oi);
		}
	}

	private OpInfo removeOpInfo(int opId)
	{
		synchronized (opMap)
		{
			return opMap.remove(opId);
		}
	}

	/**
	 * Unknown or already finished ids are ignored.
	 */
	void onCriticalOpStarted(final int opId)
	{
		final OpInfo opInfo = getOpInfo(opId);

		if (opInfo == null)
			return;

		log("CritOp started for opId=%d", opId);
		onCriticalOp(opInfo.appCookie);

		// Clear the Alarm field so that in case of repeated calling to this function,
		// we don't accidentally cancel it
		opInfo.alarm = null;

		// Acquire CPU Lock
		final PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "NoTag");
		// Partial wake lock: the CPU stays on while the screen may stay off. It is always released
		// by the thread below.
		wakeLock.acquire();

		// Wait for whichever comes first: CPU release at the expiration
		// of our OP, or a request to cancel CPU
		new Thread(new Runnable()
		{
			public void run()
			{
				boolean done = false;
				long curTime = timestamp();
				long targetTime = opInfo.opFinishTime; 
				// Used only for the log message.
				int maxDelay = (int) (targetTime - curTime) / 1000;

				log("CPU acquired for max %d seconds for opId=%d", maxDelay, opId);
				// Only an interrupt repeats the loop, and the wait is then recomputed. Example:
				// interrupted 2000 ms into a 5000 ms wait, it waits the remaining 3000 ms. A
				// timeout or a release ends it.
				while (!done && curTime < targetTime)
				{
					long delay = targetTime - curTime;
					try
					{
						opInfo.cpuRelease.tryAcquire(delay, TimeUnit.MILLISECONDS);
						done = true;
					} catch (InterruptedException e)
					{
					}
					curTime = timestamp();
				}
				log("CPU released for opId=%d", opId);
				wakeLock.release();
				// After this, cancelCriticalOp finds nothing and logs "vanished".
				removeOpInfo(opInfo.id);
			}
		}).start();
	}

	public int scheduleCriticalOp(long delay, long duration, long appCookie)
	{
		/*
		 * Note: this is alarm time, not power-on time - in millisecond/systime
		 */
		long expectedWakeUpTime = timestamp() + delay;
		// Capped at MAXDURATION. For example, a duration of 8000 keeps the CPU for 5000 ms.
		long opDuration = duration < MAXDURATION ? duration : MAXDURATION;
		// A negative duration means no end time, so the lock is held until cancelCriticalOp
		// releases it.
		long opFinishTime = opDuration < 0 ? Long.MAX_VALUE : expectedWakeUpTime + opDuration;

		// Only a negative delay can reach this. Example: delay -3000 with duration 1000 finishes 2
		// s ago, so -1 is returned.
		if (opFinishTime < timestamp())
		{
			log("Error: targetTime in the past");
			return -1;
		}
		OpInfo oi = new OpInfo();
		oi.id = curId.getAndIncrement();
		oi.opStartTime = expectedWakeUpTime;
		oi.opFinishTime = opFinishTime;
		// Zero permits. A cancel that arrives before the op starts leaves a permit, so the later
		// wait ends at once.
		oi.cpuRelease = new Semaphore(0);
		oi.appCookie = appCookie;
		
		// create an intent and extras to send to the receiver
		Intent intent = new Intent(ctx, AlarmReceiver.class);
		intent.putExtra("opID", oi.id);
		// A distinct request code per op, so the PendingIntents of concurrent ops do not replace
		// each other.
		int requestCode = requestCodeBase + oi.id;
		oi.alarm = PendingIntent.getBroadcast(ctx, requestCode,
		    intent, PendingIntent.FLAG_ONE_SHOT);
		alarmManager.set(AlarmManager.RTC_WAKEUP, expectedWakeUpTime, oi.alarm);
		addOpInfo(oi);
		log("CriticalOp scheduled opId=%d, expected wakeup time=%tT",
		    oi.id, new Date(expectedWakeUpTime));
		return oi.id;
	}

	public void cancelCriticalOp(int opId)
	{
		log("Canceling opId=%d", opId);

		OpInfo opInfo = getOpInfo(opId);
		if (opInfo == null)
		{
			log("CriticalOp opId=%d vanished", opId);
			return;
		}
		if (opInfo.alarm != null)
		{
			alarmManager.cancel(opInfo.alarm);
			opInfo.alarm = null;
			// the op never starts, so no wait thread removes it
			removeOpInfo(opId);
			log("Alarm canceled opId=%d", opId);
		}
		// Release the CPU-Lock triggering thread
		opInfo.cpuRelease.release();
		log("Cpu released opId=%d", opId);
	}
	
	//// Another thread to detect prolonged sleep

	private void runSleeper()
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				long startWake = timestamp(), lastWake = startWake;
				int count = 0;
				int COUNT_SILENT = 30;

				log("Sleeper started");
				while (true)
				{
					try
					{
						Thread.sleep(1000);
					} catch (InterruptedException e1)
					{
					}
					long now = timestamp();
					// Integer division: only a gap of 2000 ms or more counts as sleep, and 1999 ms
					// does not.
					if ((now - lastWake) / 1000 > 1)
					{
						int wakeTime = (int)((lastWake - startWake) / 1000);
						int sleepTime = (int)((now - lastWake) / 1000);
						lastWake = now;
						startWake = now;
						if (wakeTime < 1)
							log("Awake <1s, Asleep: %ds", sleepTime);
						else
						log("Awake: %ds, Asleep: %ds", wakeTime, sleepTime);
						count = 0;
					} else
					{
						lastWake = now;
						if (++count >= COUNT_SILENT)
						{
							log("Awake for more than %ds", COUNT_SILENT);
							count = 0;
						}
					}
				}
			}
		}).start();
	}
}
