package com.calmelio.beehd.standin;

import android.graphics.PixelFormat;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Part of the host (see Host): Robolectric never gives a SurfaceView a surface. Here each view's
 * holder gets one when Host creates it (the view is shown in the top activity) and loses it when
 * Host destroys it, and its callbacks are told, as the window manager would.
 */
@Implements(SurfaceView.class)
public class ShadowHostSurfaceView extends ShadowSurfaceView {

	private final Holder holder = new Holder();

	@Override
	@Implementation
	protected SurfaceHolder getHolder() {
		return holder;
	}

	Holder holder() {
		return holder;
	}

	static class Holder extends FakeSurfaceHolder {
		private Surface surface;

		@Override
		public Surface getSurface() {
			return surface;
		}

		boolean created() {
			return surface != null;
		}

		void create(int width, int height) {
			surface = new Surface();
			for (SurfaceHolder.Callback c : getCallbacks().toArray(new SurfaceHolder.Callback[0]))
				c.surfaceCreated(this);
			for (SurfaceHolder.Callback c : getCallbacks().toArray(new SurfaceHolder.Callback[0]))
				c.surfaceChanged(this, PixelFormat.RGB_565, width, height);
		}

		void destroy() {
			for (SurfaceHolder.Callback c : getCallbacks().toArray(new SurfaceHolder.Callback[0]))
				c.surfaceDestroyed(this);
			surface = null;
		}
	}
}
