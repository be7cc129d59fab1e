package com.calmelio.beehd.standin;

import android.view.Surface;

import com.calmelio.beehd.utils.VideoDevInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the video device natives of the engine library (see Engine): the camera frames the
 * app's Java camera hands over, and the video test mode, in which the engine loops what the camera
 * captures back onto the loopback surface while the transmit surface shows the camera, until the
 * app stops it.
 */
@Implements(VideoDevInterface.class)
public class ShadowVideoDevInterface {

	private static Surface loopback, transmit;

	static synchronized void reset() {
		loopback = transmit = null;
	}

	/** A camera frame from the app's Java camera: it is the video sent (and looped in test mode). */
	@Implementation
	protected int nGetLocalViewBuffer(byte[] buffer, int length, int frameWidth, int frameHeight, int rotation) {
		return buffer == null || length < frameWidth * frameHeight * 3 / 2 ? -1 : 0;
	}

	@Implementation
	protected int nstartVideoTestMode(Surface loopbackSurface, Surface transmitSurface) {
		synchronized (ShadowVideoDevInterface.class) {
			if (loopbackSurface == null || transmitSurface == null || loopback != null)
				return -1;
			loopback = loopbackSurface;
			transmit = transmitSurface;
			return 0;
		}
	}

	@Implementation
	protected int nstopVideoTestMode() {
		synchronized (ShadowVideoDevInterface.class) {
			if (loopback == null)
				return -1;
			loopback = transmit = null;
			return 0;
		}
	}

	/** The surface the video test mode loops the camera back onto, or null when it is off. */
	public static synchronized Surface testLoopbackSurface() {
		return loopback;
	}

	/** The surface that shows the camera in the video test mode, or null when it is off. */
	public static synchronized Surface testTransmitSurface() {
		return transmit;
	}
}
