/*
 * Feeds the audio callbacks from two raw PCM resources instead of live devices. The constructor
 * loads both resources, drops a 40-byte header from each and wraps the rest as native-order 16-bit
 * samples. deliverSpkBuffer copies from one source and deliverMicBuffer from the other, and each
 * rewinds to the start of its data when fewer samples remain than the target buffer holds. If a
 * resource cannot be read, its buffer stays null and the matching callback leaves the target
 * untouched.
 */
package com.calmelio.beehd.utils;

import android.content.Context;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

import org.jallanor.uctogether.R;

public final class AudioFileCallback implements AudioDevInterface.IAudioCallbacks
{
	//	========================================================================
	//	definitions
	private final String LOG_TAG = getClass().getName();
	
	//	========================================================================
	//	members
	private int m_logCounterSpk = 0;
	/**
	 * Call counts and sample totals, used only in the rewind log messages.
	 */
	private int m_logTotalSpk = 0;
	private int m_logCounterMic = 0;
	private int m_logTotalMic = 0;			
	private ShortBuffer mAudioInSrc = null;
	private ShortBuffer mAudioOutSrc = null;

	//	========================================================================
	//	standard methods
	public AudioFileCallback(Context appContext) 
	{
		mAudioOutSrc = readShortBuffer(appContext, R.raw.a_eng_f3);		
		mAudioInSrc = readShortBuffer(appContext, R.raw.a_eng_m2);
	}
	
	//	=======================================================================
	//	helper methods
	private ShortBuffer readShortBuffer(Context appContext, int resId)
	{
		try
		{
			// Read from the raw resources
			InputStream sInFile = appContext.getResources().openRawResource(resId); 
			return readShortBuffer(sInFile);
		} 
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}    	
		return null;
	}
	
	private ShortBuffer readShortBuffer(InputStream sInFile) 
	throws IOException 
	{
		ByteBuffer bb = readByteBuffer(sInFile);
		// The order is set before asShortBuffer because the short view takes its byte order at
		// creation.
		bb.order(ByteOrder.nativeOrder());
		return bb.asShortBuffer();		
	}
	
	private ByteBuffer readByteBuffer(InputStream sInFile) throws IOException 
	{       		
		int sInFileSize = sInFile.available();
		byte[] ba = new byte[sInFileSize - 40];  // 40 - header size
		// The header bytes land at the start of the array and are overwritten by the next read,
		// which fills the whole array with the data after the header.
		sInFile.read(ba, 0, 40);
		sInFile.read(ba);
		sInFile.close();
		
		ByteBuffer bb = ByteBuffer.wrap(ba);
		return bb.asReadOnlyBuffer();
	}
	
	//	========================================================================
	//	IAudioCallbacks implementation
	@Override
	public void deliverSpkBuffer(ShortBuffer pcmData) 
	{
		if(mAudioOutSrc != null && pcmData != null)
		{
			final short ba[] = new short[pcmData.capacity()];
			// Samples at the end of the data that cannot fill a whole buffer are dropped. With
			// 1000 samples and a 160-sample buffer, six calls use samples 0 to 959, and the
			// seventh rewinds and delivers samples 0 to 159.
			if(mAudioOutSrc.remaining() < ba.length)
			{
				Log.d(LOG_TAG, "deliverSpkBuffer(" + ba.length + "): total len " + m_logTotalSpk + " cnt " + m_logCounterSpk + " rewind");
				mAudioOutSrc.rewind();        					
			}
			mAudioOutSrc.get(ba);
			pcmData.put(ba);
			m_logCounterSpk++;
			m_logTotalSpk += ba.length;
		}
	}

	@Override
	public void deliverMicBuffer(ShortBuffer pcmData) 
	{
		// fill the microphone buffer from the file data
		if(mAudioInSrc != null && pcmData != null)
		{
			final short ba[] = new short[pcmData.capacity()];
			if(mAudioInSrc.remaining() < ba.length)
			{
				Log.d(LOG_TAG, "deliverMicBuffer(" + ba.length + "): total len " + m_logTotalMic + " cnt " + m_logCounterMic + " rewind");
				mAudioInSrc.rewind();
			}
			mAudioInSrc.get(ba);
			pcmData.put(ba);
			m_logCounterMic++;
			m_logTotalMic += ba.length;
		}
	}
}
