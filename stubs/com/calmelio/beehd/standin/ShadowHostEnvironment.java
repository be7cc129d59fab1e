package com.calmelio.beehd.standin;

import android.content.Context;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Part of the host (see Host): on a device the data directory holds data/&lt;package&gt;, the app's
 * own data directory. Robolectric keeps the app's data elsewhere and answers "/data"; here the
 * data directory is one whose data/&lt;package&gt; is the app's data directory.
 */
@Implements(Environment.class)
public class ShadowHostEnvironment extends ShadowEnvironment {

	@Implementation
	protected static File getDataDirectory() {
		Context app = RuntimeEnvironment.getApplication();
		File root = new File(app.getDataDir().getParentFile(), "device-data");
		File own = new File(root, "data/" + app.getPackageName());
		if (!own.exists()) {
			own.getParentFile().mkdirs();
			try {
				Files.createSymbolicLink(own.toPath(), app.getDataDir().toPath());
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		return root;
	}

	@Resetter
	public static void reset() {
		ShadowEnvironment.reset();
	}
}
