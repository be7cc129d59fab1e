/*
 * Snapshot of one media stream's type, direction, codec, resolution and quality counters. The
 * constructor is private, so other classes cannot create instances with new; the package-private
 * setter fills every field in one call, and the public getters only read what it stored.
 */
package com.calmelio.beehd.defs;

public class RvV2oipMediaStreamInfo
{
	private RvV2oipMediaType meMediaType;
	private RvV2oipMediaDirection meDirection;
	private RvV2oipMediaCodecType meCodecType;
	private RvV2oipMediaVideoResolutionType mresolution;
	private int mframeWidth;
	private int mframeHeight;
	private int mframeRate;
	private int mbandwidth;
	private int mtotalPacketLoss;
	private int mperiodicPacketLossPercent;
	private int mjitter;
	private int mflowControlRequests;
	private int mflowControlLastValue;
	private int mfastUpdateRequests;
	private int mroundTripDelayMs;

	/**
	 * Until the setter runs, the enum fields stay null and the int fields stay zero.
	 */
	private RvV2oipMediaStreamInfo()
	{
		// nothing
	}
	
	void setRvV2oipMediaStreamInfo(int eMediaType,
	           int eDirection,
	           int eCodecType,
	           int resolution, 
	           int frameWidth,
	           int frameHeight,
	           int frameRate,
	           int bandwidth,
	           int totalPacketLoss,
	           int periodicPacketLossPercent,
	           int jitter,
	           int flowControlRequests,
	           int flowControlLastValue,
	           int fastUpdateRequests,
	           int roundTripDelayMs)
	{
		// Each enum field comes from a linear set() lookup, and a code with no matching constant
		// leaves that field null; for example, codec 14 or resolution 15 gives null.
		meMediaType = RvV2oipMediaType.set(eMediaType);
		meDirection = RvV2oipMediaDirection.set(eDirection);
		meCodecType = RvV2oipMediaCodecType.set(eCodecType);
		mresolution = RvV2oipMediaVideoResolutionType.set(resolution);
		// The numeric statistics are stored as passed, with no conversion or range checks; for
		// example, periodicPacketLossPercent is kept even if it is above 100.
		mframeWidth = frameWidth;
		mframeHeight = frameHeight;
		mframeRate = frameRate;
		mbandwidth = bandwidth;
		mtotalPacketLoss = totalPacketLoss;
		mperiodicPacketLossPercent = periodicPacketLossPercent;
		mjitter = jitter;
		mflowControlRequests = flowControlRequests;
		mflowControlLastValue = flowControlLastValue;
		mfastUpdateRequests = fastUpdateRequests;
		mroundTripDelayMs = roundTripDelayMs;
	}
	
	public RvV2oipMediaType getMediaType()
	{
		return meMediaType;
	}
	
	public RvV2oipMediaDirection getDirection()
	{
		return meDirection;
	}
	
	public RvV2oipMediaCodecType getCodecType()
	{
		return meCodecType;
	}
	
	/**
	 * These getters return the values from the most recent setter call.
	 */
	public RvV2oipMediaVideoResolutionType getResolution() { return mresolution; }
	public int getFrameWidth() { return mframeWidth; }
	public int getFrameHeight() { return mframeHeight; }
	public int getFrameRate() { return mframeRate; }
	public int getBandwidth() { return mbandwidth; }
	public int getTotalPacketLoss() { return mtotalPacketLoss; }
	public int getPeriodicPacketLossPercent() { return mperiodicPacketLossPercent; }
	public int getJitter() { return mjitter; }
	public int getFlowControlRequests() { return mflowControlRequests; }
	public int getFlowControlLastValue() { return mflowControlLastValue; }
	public int getFastUpdateRequests() { return mfastUpdateRequests; }
	public int getRoundTripDelayMs() { return mroundTripDelayMs; }	
}
