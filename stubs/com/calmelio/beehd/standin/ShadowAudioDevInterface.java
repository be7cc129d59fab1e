package com.calmelio.beehd.standin;

import com.calmelio.beehd.utils.AudioDevInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.Buffer;
import java.nio.ShortBuffer;

/**
 * Stand-in for the audio device natives of the engine library (see Engine): the callbacks the app
 * registers to drive call audio itself. During a connected call the engine hands them the speaker
 * and microphone buffers (see Peer.speaks).
 */
@Implements(AudioDevInterface.class)
public class ShadowAudioDevInterface {

	private static volatile AudioDevInterface.IAudioCallbacks callbacks;

	static void reset() {
		callbacks = null;
	}

	static AudioDevInterface.IAudioCallbacks callbacks() {
		return callbacks;
	}

	/** Registers the callbacks; null gives the audio back to the device. */
	@Implementation
	protected static int nsetAudioCallbacks(AudioDevInterface.IAudioCallbacks cb) {
		callbacks = cb;
		return 0;
	}

	@Implementation
	protected static int nzeroBuffer(Buffer buffer) {
		if (!(buffer instanceof ShortBuffer))
			return -1;
		ShortBuffer samples = (ShortBuffer) buffer;
		for (int i = 0; i < samples.capacity(); i++)
			samples.put(i, (short) 0);
		return 0;
	}
}
