package com.calmelio.beehd.standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.calmelio.beehd.gui.AppService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * The host's part that Robolectric leaves to its caller: it creates AppService when the app starts
 * it and hands its binder to the app's bindService, launches the activities the app starts (one
 * back stack: the one below pauses, a finished one is destroyed and the one below resumes), gives
 * the shown SurfaceViews of the top activity their surfaces (ShadowHostSurfaceView), fires alarms
 * as the clock runs, gives a media player media for its data source and the ringer a volume, and
 * runs the main looper and the engine's events until both are idle.
 */
public class Host {

	private static final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private static final Set<ActivityController<? extends Activity>> shown = new HashSet<>();
	private static ServiceController<AppService> service;
	private static boolean serviceCreated;
	private static Map<Field, Object> initial;
	/** How long the media a player is given plays (the ringtone loops it), and a device's default ring volume. */
	private static final int MEDIA_MILLIS = 3000, RING_VOLUME = 5;

	/** Static classes whose state outlives a run in one JVM, as a new process would not. */
	private static final String[] STATIC_STATE = { "com.calmelio.beehd.gui.GlobalStorage",
			"com.calmelio.beehd.appl.BeehdServiceInt", "com.calmelio.beehd.api.RvV2oipTransfer",
			"com.calmelio.beehd.utils.CriticalOpScheduler" };

	/** A new process: the stand-ins (their @Resetter methods) and the app's static state start over. */
	public static void reset() {
		try {
			Properties config = new Properties();
			config.load(Host.class.getClassLoader().getResourceAsStream("robolectric.properties"));
			for (String name : config.getProperty("shadows", "").split(","))
				for (Method m : Class.forName(name.trim()).getDeclaredMethods())
					if (m.isAnnotationPresent(Resetter.class) && Modifier.isPublic(m.getModifiers()))
						m.invoke(null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		stack.clear();
		shown.clear();
		service = null;
		serviceCreated = false;
		ShadowAlarmManager.setAutoSchedule(true);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(MEDIA_MILLIS, 0));
		// Robolectric's streams start silent
		((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE))
				.setStreamVolume(AudioManager.STREAM_RING, RING_VOLUME, 0);
		try {
			if (initial == null) {
				initial = new HashMap<>();
				for (String name : STATIC_STATE)
					for (Field f : Class.forName(name).getDeclaredFields())
						if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
							f.setAccessible(true);
							initial.put(f, f.get(null));
						}
			}
			for (Map.Entry<Field, Object> e : initial.entrySet()) {
				if (e.getValue() instanceof Map)
					((Map<?, ?>) e.getValue()).clear();
				else if (e.getValue() instanceof Collection)
					((Collection<?>) e.getValue()).clear();
				e.getKey().set(null, e.getValue());
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** Starts an activity as the launcher does and runs until the app is idle. */
	public static <T extends Activity> T launch(Class<T> cls) {
		T activity = open(cls);
		settle();
		return activity;
	}

	/** Starts an activity as the launcher does, and returns before anything it posted has run. */
	public static <T extends Activity> T open(Class<T> cls) {
		start(new Intent(RuntimeEnvironment.getApplication(), cls), false);
		return cls.cast(top());
	}

	public static Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** The newest live activity of a class, or null. */
	public static <T extends Activity> T activity(Class<T> cls) {
		for (int i = stack.size() - 1; i >= 0; i--)
			if (cls.isInstance(stack.get(i).get()))
				return cls.cast(stack.get(i).get());
		return null;
	}

	public static AppService service() {
		return service == null ? null : service.get();
	}

	/** Runs the main looper, the engine's events and the activity stack until nothing is left to do. */
	public static void settle() {
		for (int round = 0; round < 10000; round++) {
			boolean busy = false;
			shadowOf(Looper.getMainLooper()).idle();
			Engine.awaitIdle();
			Application app = RuntimeEnvironment.getApplication();
			Intent next;
			while ((next = shadowOf(app).getNextStartedActivity()) != null) {
				start(next, true);
				busy = true;
			}
			if (!stack.isEmpty() && shown.add(stack.get(stack.size() - 1))) {
				stack.get(stack.size() - 1).visible();
				busy = true;
			}
			busy |= finishFinished();
			busy |= updateSurfaces();
			if (!busy && shadowOf(Looper.getMainLooper()).isIdle() && Engine.idle())
				return;
		}
		throw new IllegalStateException("the app does not settle");
	}

	/** Lets the clock run, then settles (for the app's delayed work). */
	public static void advance(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
		settle();
	}

	private static void start(Intent intent, boolean show) {
		Application app = RuntimeEnvironment.getApplication();
		if (service == null) {
			// the app binds to AppService with no auto-create, after starting it
			Intent bind = new Intent(app, AppService.class);
			service = Robolectric.buildService(AppService.class, bind);
			shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AppService.class),
					service.get().onBind(bind));
		}
		Activity below = top();
		if (reorderToFront(intent, below))
			return;
		if (below != null)
			stackOf(below).pause();
		ActivityController<? extends Activity> controller;
		try {
			controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
		stack.add(controller);
		controller.create().start().postCreate(null).resume();
		createStartedService();
		if (show && shown.add(controller))
			controller.visible();
		if (below != null && !below.isFinishing()) {
			updateSurfaces();
			stackOf(below).stop();
		}
	}

	/**
	 * As on a device, an activity started with FLAG_ACTIVITY_REORDER_TO_FRONT that the stack has
	 * already comes to the front (nothing happens if it is there) instead of a new one.
	 */
	private static boolean reorderToFront(Intent intent, Activity below) {
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) == 0)
			return false;
		for (ActivityController<? extends Activity> c : stack) {
			if (!c.get().isFinishing() && c.get().getClass().getName().equals(intent.getComponent().getClassName())) {
				if (c.get() != below) {
					stackOf(below).pause();
					stack.remove(c);
					stack.add(c);
					c.restart().resume().visible();
					updateSurfaces();
					stackOf(below).stop();
				}
				return true;
			}
		}
		return false;
	}

	private static void createStartedService() {
		Intent started;
		while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (!serviceCreated && AppService.class.getName().equals(started.getComponent().getClassName())) {
				serviceCreated = true;
				service.create();
			}
		}
	}

	private static boolean finishFinished() {
		boolean any = false;
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = stack.get(i);
			if (!c.get().isFinishing())
				continue;
			any = true;
			boolean wasTop = i == stack.size() - 1;
			stack.remove(i);
			if (wasTop) {
				c.pause();
				updateSurfaces(c.get().getWindow().getDecorView(), false);
				if (!stack.isEmpty())
					stack.get(stack.size() - 1).restart().resume().visible();
				c.stop().destroy();
			} else {
				c.destroy();
			}
		}
		return any;
	}

	/** A shown SurfaceView of the top activity has a surface; any other has none. */
	private static boolean updateSurfaces() {
		boolean changed = false;
		for (ActivityController<? extends Activity> c : stack)
			changed |= updateSurfaces(c.get().getWindow().getDecorView(), c.get() == top() && !c.get().isFinishing());
		return changed;
	}

	private static boolean updateSurfaces(View view, boolean showing) {
		boolean changed = false;
		if (view instanceof SurfaceView) {
			ShadowHostSurfaceView.Holder holder = ((ShadowHostSurfaceView) Shadow.extract(view)).holder();
			boolean shown = showing && view.isShown();
			if (shown != holder.created()) {
				if (shown)
					holder.create(view.getWidth(), view.getHeight());
				else
					holder.destroy();
				changed = true;
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				changed |= updateSurfaces(((ViewGroup) view).getChildAt(i), showing);
		}
		return changed;
	}

	private static ActivityController<? extends Activity> stackOf(Activity activity) {
		for (ActivityController<? extends Activity> c : stack)
			if (c.get() == activity)
				return c;
		throw new IllegalStateException();
	}
}
