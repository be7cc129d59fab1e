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

import java.util.Random;

/**
 * Stand-in for the audio test natives of the engine library (AudioTestUtilNativeInterface): the
 * audio system delay test, on the stand-in's own audio device. The device plays a marker (a burst
 * of noise) and records its microphone on the app's clock; the delay is where the marker is found
 * in the recording (cross-correlation). What the microphone hears went through the device's play
 * buffer and record buffer (the host's minimum buffer sizes at the device's rate) and the air from
 * the loudspeaker; it hears the marker only while the loudspeaker (speakerphone) is on. When the
 * marker is not found the test fails.
 */
@Implements(AudioTestUtilNativeInterface.class)
public class ShadowAudioTestUtilNativeInterface {

	static final int RATE = 16000;
	static final int MARKER = RATE / 50, LISTEN = RATE;
	static final double SPEAKER_TO_MICROPHONE_M = 0.1, SOUND_M_PER_S = 343;

	private static volatile Test test;

	@Resetter
	public static void reset() {
		test = null;
	}

	/** Samples from the loudspeaker to the microphone: play buffer, air, record buffer. */
	public static int pathSamples() {
		int play = AudioTrack.getMinBufferSize(RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT) / 2;
		int record = AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT) / 2;
		return play + (int) Math.round(SPEAKER_TO_MICROPHONE_M / SOUND_M_PER_S * RATE) + record;
	}

	/** The path's delay in ms, as a test finds it on this device. */
	public static double pathMillis() {
		return pathSamples() * 1000.0 / RATE;
	}

	static class Test {
		final long start = SystemClock.uptimeMillis();
		final int path = pathSamples();
		final Random random = new Random(start);
		final double[] marker = new double[MARKER];
		final double[] heard = new double[MARKER + LISTEN];
		int recorded;

		Test() {
			for (int i = 0; i < MARKER; i++)
				marker[i] = random.nextBoolean() ? 0.5 : -0.5;
		}

		/** Records up to now; returns false while the recording is not complete. */
		boolean record() {
			int due = (int) Math.min(heard.length, (SystemClock.uptimeMillis() - start) * RATE / 1000);
			AudioManager am = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
			boolean speaker = am.isSpeakerphoneOn();
			for (; recorded < due; recorded++) {
				int played = recorded - path;
				double sound = speaker && played >= 0 && played < MARKER ? 0.3 * marker[played] : 0;
				heard[recorded] = sound + 0.02 * random.nextGaussian();
			}
			return recorded == heard.length;
		}

		/** The delay in samples where the recording matches the marker, or -1 when it does not. */
		int find() {
			double energy = 0;
			for (double m : marker)
				energy += m * m;
			int best = -1;
			double bestMatch = 0.5;
			for (int lag = 0; lag + MARKER <= heard.length; lag++) {
				double dot = 0, power = 0;
				for (int i = 0; i < MARKER; i++) {
					dot += marker[i] * heard[lag + i];
					power += heard[lag + i] * heard[lag + i];
				}
				double match = dot / Math.sqrt(energy * power);
				if (match > bestMatch) {
					bestMatch = match;
					best = lag;
				}
			}
			return best;
		}
	}

	@Implementation
	protected void nStartSysDelayTest(String guid) {
		test = new Test();
	}

	@Implementation
	protected void nStopSysDelayTest(String guid) {
		test = null;
	}

	/** 1 while recording; 0 with the delay in ms (Q4) in status[0]; -1 when the marker was not heard. */
	@Implementation
	protected int nGetSysDelay_testStatus(int[] status) {
		Test running = test;
		if (running == null)
			return -1;
		if (!running.record())
			return 1;
		int lag = running.find();
		if (lag < 0)
			return -1;
		status[0] = (int) Math.round(lag * 16 * 1000.0 / RATE);
		return 0;
	}
}
