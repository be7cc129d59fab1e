package com.calmelio.beehd.standin;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.SystemClock;

import com.calmelio.beehd.utils.AudioTestUtilNativeInterface;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stand-in for the audio test natives of the engine library (AudioTestUtilNativeInterface): the
 * audio system delay test, on a plain audio device. The test runs for a while on the app's clock;
 * then the delay is the device's play buffer and record buffer (the host's minimum buffer sizes at
 * the device's rate). The microphone hears the loudspeaker only while it (speakerphone) is on: else
 * the test fails.
 */
@Implements(AudioTestUtilNativeInterface.class)
public class ShadowAudioTestUtilNativeInterface {

	static final int RATE = 16000, RUN_MILLIS = 1000;

	/** When the running test started on the app's clock, or -1 when none runs. */
	private static volatile long started = -1;

	@Resetter
	public static void reset() {
		started = -1;
	}

	/** The path's delay in ms: the play buffer and the record buffer. */
	public static double pathMillis() {
		int play = AudioTrack.getMinBufferSize(RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT) / 2;
		int record = AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT) / 2;
		return (play + record) * 1000.0 / RATE;
	}

	@Implementation
	protected void nStartSysDelayTest(String guid) {
		started = SystemClock.uptimeMillis();
	}

	@Implementation
	protected void nStopSysDelayTest(String guid) {
		started = -1;
	}

	/** 1 while running; 0 with the delay in ms (Q4) in status[0]; -1 when the loudspeaker was off. */
	@Implementation
	protected int nGetSysDelay_testStatus(int[] status) {
		long start = started;
		if (start < 0)
			return -1;
		if (SystemClock.uptimeMillis() - start < RUN_MILLIS)
			return 1;
		AudioManager am = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		if (!am.isSpeakerphoneOn())
			return -1;
		status[0] = (int) Math.round(pathMillis() * 16);
		return 0;
	}
}
