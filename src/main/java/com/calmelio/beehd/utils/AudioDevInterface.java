package com.calmelio.beehd.utils;

import java.nio.Buffer;
import java.nio.ShortBuffer;

/**
 * 
 * AudioDevInterface:
 * Class to allow driving call flow audio i/o
 * 
 */
public final class AudioDevInterface
{
	/**
	 * 
	 * IAudioCallbacks: 
	 * Interface used by call flow when feeding AudioDevInterface with audio
	 * 
	 */
	public static interface IAudioCallbacks
	{
		/**
		 * 
		 * deliverSpkBuffer: 
		 * callback to fill speaker playback buffer.
		 * 
		 *
		 * @param 	pcmData: 16 bit buffer.
		 */
		public void deliverSpkBuffer (ShortBuffer pcmData);
		
		/**
		 * 
		 * deliverMicBuffer: 
		 * callback to receive buffer from microphone.
		 * 
		 *
		 * @param 	pcmData: 16 bit buffer.
		 */
		public void deliverMicBuffer (ShortBuffer pcmData);
	}
	
	/**
	 * 
	 * setAudioCallbacks: 
	 * register callbacks for driving audio i/o
	 * 
	 *
	 * @param 	cb: implementation class of the {@link IAudioCallbacks}.
	 */
	
	public static void setAudioCallbacks (IAudioCallbacks cb)
	{
		nsetAudioCallbacks(cb);
	}
	
	private static native int nsetAudioCallbacks (IAudioCallbacks cb);
	
	// auxilary method
	/**
	 * 
	 * zeroBuffer: 
	 * zeroes the buffer data.
	 * 
	 *
	 * @param 	pcmData: the buffer in hand.
	 */
	
	public static void zeroBuffer (ShortBuffer pcmData)
	{
		nzeroBuffer (pcmData);
	}
	
	private static native int nzeroBuffer (Buffer pcmData);	
}
