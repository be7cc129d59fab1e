/*
 * Holds one linear video frame: the package-private setter turns the stream type, direction and
 * format codes into enums through their set() lookups, copies the pixel bytes, and stores the size
 * and first-plane dimensions for the public getters.
 */
package com.calmelio.beehd.defs;

public class RvV2oipMediaLinearVideoFrameParams
{
	private RvV2oipMediaType m_streamType;
	private RvV2oipMediaDirection m_direction;
	private RvV2oipMediaVideoFrameFormat m_format;
	private byte[] m_videoBuffer;
	private int m_buffSize;
	private int m_plane1Width;
	private int m_plane1Height;
	
	void SetRvV2oipMediaLinearVideoFrameParams(int streamType,
	           int direction,
	           int format,
	           byte[] videoBuffer,
	           int buffSize,
	           int plane1Width,
	           int plane1Height)
	{
		m_streamType = RvV2oipMediaType.set(streamType);
		m_direction = RvV2oipMediaDirection.set(direction);
		m_format = RvV2oipMediaVideoFrameFormat.set(format);
		// The buffer is cloned so the frame keeps its own bytes; a null videoBuffer throws
		// NullPointerException, leaving the three enum fields already assigned.
		m_videoBuffer = videoBuffer.clone();
		// buffSize is stored as given and is not checked against m_videoBuffer.length.
		m_buffSize = buffSize;
		m_plane1Width = plane1Width;
		m_plane1Height = plane1Height;		
	}
	
	/*Stream type: video/pnc*/
	public RvV2oipMediaType getStreamType()
	{
		return m_streamType;
	}
	
	/*Direction of stream: Tx/Rx*/
	public RvV2oipMediaDirection getDirection()
	{
		return m_direction;
	}
	
	/*Format of supplied video samples*/
	public RvV2oipMediaVideoFrameFormat getFormat()
	{
		return m_format;
	}
	
	/*Video buffer samples*/
	public byte[] getVideoBuffer()
	{
		return m_videoBuffer;
	}
	
	/*Samples buffer size*/
	public int getBuffSize()
	{
		return m_buffSize;
	}
	
	/*First plane width*/
	public int getPlane1Width()
	{
		return m_plane1Width;
	}

	/*First plane height*/
	public int getPlane1Height()
	{
		return m_plane1Height;
	}	
}
