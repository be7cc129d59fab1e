/*
 * Holds one linear audio frame; the package-private setter decodes direction and format codes into
 * enums, where unknown codes become null, and stores the samples for the getters.
 */
package com.calmelio.beehd.defs;

public class RvV2oipMediaLinearAudioFrameParams
{
	private RvV2oipMediaDirection mdirection;
	private byte[] maudioBuffer;
	private int msampleRate;
	private RvV2oipMediaAudioFrameFormat msampleFormat;
	
	void SetRvV2oipMediaLinearAudioFrameParams(int direction,
	           byte[] audioBuffer,
	           int sampleRate,
	           int sampleFormat)
	{
		mdirection = RvV2oipMediaDirection.set(direction);
		// clone() gives the frame its own copy of the samples; a null audioBuffer throws
		// NullPointerException after the direction is already set.
		maudioBuffer = audioBuffer.clone();
		msampleRate = sampleRate;
		msampleFormat = RvV2oipMediaAudioFrameFormat.set(sampleFormat);

	}
	
	/*Audio direction 0 - The frame is transmitted. 1 - The frame is received.*/
	public RvV2oipMediaDirection getDirection()
	{
		return mdirection;
	}
	
	/*Audio buffer samples*/
	public byte[] getAudioBuffer()
	{
		return maudioBuffer;
	}
	
	/*Sample rate*/
	public int getSampleRate()
	{
		return msampleRate;
	}

    public RvV2oipMediaAudioFrameFormat getSampleFormat()
	{
		return msampleFormat;
	}
}
