/*
 * Loops speaker audio back to the microphone through a circular queue of 64000 samples.
 * deliverSpkBuffer optionally appends the incoming samples to a dump file, copies them into the
 * queue at m_writeIdx and hands the buffer back zeroed. deliverMicBuffer copies the same samples
 * out at m_readIdx once enough have been written. Both indices only grow and are reduced modulo
 * the queue length to get positions. Both methods are synchronized on the instance because they
 * share the queue and the indices.
 */
package com.calmelio.beehd.utils;

import android.annotation.SuppressLint;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

public final class AudioLoopback implements AudioDevInterface.IAudioCallbacks
{
	//	========================================================================
	//	definitions
	private final String LOG_TAG = getClass().getName();
	@SuppressLint("SdCardPath")
	private static final String SPKSYNC_DUMP_FILE = "/sdcard/beehd.spksyncdump.pcm";
	//	========================================================================
	//	members
	private final short[] m_queue = new short[8000 * 8];
	private int m_writeIdx = 0;
	private int m_readIdx = 0;
	private final boolean DEBUG = true;
	private int m_logCounterSpk = 0;
	private int m_logTotalSpk = 0;
	private int m_logCounterMic = 0;
	private int m_logTotalMic = 0;	
	/**
	 * Null when the dump file cannot be opened, which turns dumping off without affecting the
	 * loopback.
	 */
	private FileOutputStream mSpkSyncDump;
	
	

	//	========================================================================
	//	standard methods
	public AudioLoopback()
	{
		mSpkSyncDump = null;
		try 
		{
			mSpkSyncDump = new FileOutputStream(SPKSYNC_DUMP_FILE);
		} 
		catch (FileNotFoundException e) 
		{
			Log.e(LOG_TAG, "failed to open " + SPKSYNC_DUMP_FILE + ": " + e.getMessage());
			mSpkSyncDump = null;
		}
	}

	//	========================================================================
	//	IAudioCallbacks implementation
	
	@Override
	public synchronized void deliverSpkBuffer(final ShortBuffer pcmData) 
	{
		// looping data
		final int len = pcmData.capacity();

		if(mSpkSyncDump != null)
		{
			final ByteBuffer byteBuffer = ByteBuffer.allocate(len * 2).order(ByteOrder.nativeOrder());
			byteBuffer.asShortBuffer().put(pcmData);                   
			// Copying into the byte buffer advances the position of pcmData; rewinding lets the
			// queue copy below read the same samples from the start.
			pcmData.rewind();
			
			try 
			{
				mSpkSyncDump.write(byteBuffer.array());
				mSpkSyncDump.flush();
			} 
			catch (IOException e) 
			{
				Log.e(LOG_TAG, "deliverSpkBuffer(" + len + ") failed to write dump: " + e.getMessage());
			}
		}
		
		// circular queue: copy up to the end of the queue, then wrap to the start
		final int pos1 = m_writeIdx % m_queue.length; 
		// Example: with m_writeIdx at 63920 and 160 samples, pos1 is 63920 and len1 is 80, so 80
		// samples fill the end of the queue and the other 80 go to index 0.
		final int len1 = Math.min(len, m_queue.length - pos1);
		
		m_logCounterSpk++;
		// Counts samples only while the reader is at least one buffer behind the writer; the total
		// is used for logging only.
		if(m_readIdx + len <= m_writeIdx)
		{
			m_logTotalSpk += len;
		}
		
		if(DEBUG && m_logCounterSpk % 200 == 0)
		{
			Log.d(LOG_TAG, "deliverSpkBuffer(" + len + ") at " + pos1 + " : index " + m_writeIdx + " total len " + m_logTotalSpk + " cnt " + m_logCounterSpk);
		}
		
		if(len1 > 0)
		{
			pcmData.get(m_queue, pos1, len1);
		}	
		
		if(len > len1)
		{
			pcmData.get(m_queue, 0, len - len1);  
		}
		
		m_writeIdx += len;
		AudioDevInterface.zeroBuffer(pcmData);
	}

	@Override
	public synchronized void deliverMicBuffer(ShortBuffer pcmData) 
	{
		// looping data
		final int len = pcmData.capacity();
		final int pos1 = m_readIdx % m_queue.length; 
		final int len1 = Math.min(len, m_queue.length - pos1);
		
		m_logCounterMic++;
		m_logTotalMic += len;
		
		if(DEBUG && m_logCounterMic % 200 == 0)
		{
			Log.d(LOG_TAG, "deliverMicBuffer(" + len + ") at " + pos1 + " : index " + m_readIdx + " total len " + m_logTotalMic + " cnt " + m_logCounterMic);            	        	
		}
        
		// When the reader would pass the writer, the microphone gets silence and m_readIdx is not
		// advanced, so the next call tries the same samples again.
		if(m_readIdx + len > m_writeIdx)
		{
			Log.w(LOG_TAG, "deliverMicBuffer(" + len + ") Not enough data: " + m_readIdx + "+" + len + "<=" + m_writeIdx + " : return zeros");
			AudioDevInterface.zeroBuffer(pcmData);
			return;
		}
		
		if(len1 > 0)
		{
			pcmData.put(m_queue, pos1, len1);
		}
		
		if(len > len1)
        {
        	pcmData.put(m_queue, 0, len - len1);
        }
		
        m_readIdx += len;
	}
}
