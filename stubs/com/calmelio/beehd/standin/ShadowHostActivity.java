package com.calmelio.beehd.standin;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * Part of the host (see Host): an activity's managed dialogs as a device handles them. Robolectric
 * prepares a managed dialog only when it creates it, and then through onPrepareDialog(int, Dialog);
 * a device creates it once and calls onPrepareDialog(int, Dialog, Bundle) every time it is shown.
 */
@Implements(Activity.class)
public class ShadowHostActivity extends ShadowActivity {

	@RealObject
	private Activity activity;

	@Implementation
	@Override
	@SuppressWarnings("unchecked")
	protected boolean showDialog(int id, Bundle args) {
		try {
			Dialog dialog = getDialogById(id);
			if (dialog == null) {
				dialog = (Dialog) call("onCreateDialog", new Class<?>[] { int.class, Bundle.class }, id, args);
				if (dialog == null)
					return false;
				Field managed = ShadowActivity.class.getDeclaredField("dialogForId");
				managed.setAccessible(true);
				((Map<Integer, Dialog>) managed.get(this)).put(id, dialog);
			}
			call("onPrepareDialog", new Class<?>[] { int.class, Dialog.class, Bundle.class }, id, dialog, args);
			dialog.show();
			return true;
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	private Object call(String name, Class<?>[] types, Object... args) throws ReflectiveOperationException {
		Method method = Activity.class.getDeclaredMethod(name, types);
		method.setAccessible(true);
		return method.invoke(activity, args);
	}
}
