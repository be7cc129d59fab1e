/*
 * Forwards camera preview frames, the camera resolution string and the start and stop of a video
 * test mode straight to native methods, returning their integer results unchanged.
 */
package com.calmelio.beehd.utils;

import android.view.Surface;

public class VideoDevInterface {

	ILogger						logger;
	private final String		LOG_TAG = getClass().getName();


	/* Public interface */

	public int PushPreviewBuffer(byte[] buffer, int length, int width, int height, int rotation){
		// The preview buffer goes to nGetLocalViewBuffer, so the Java and native names differ
		// here.
		return nGetLocalViewBuffer(buffer, length, width, height, rotation);
	}

	public void PushCameraResStr(String camera_res_str){
		nsetCamResStr(camera_res_str);
	}

	public int StartVideoTestMode(Surface LoopBackTestSurface, Surface VideoTransmitSurface)
	{
		return nstartVideoTestMode(LoopBackTestSurface, VideoTransmitSurface);
	}

	public int StopVideoTestMode(){
		return nstopVideoTestMode();
	}

	/* Native methods */

	public native int  nGetLocalViewBuffer(byte[] buffer, int length, int width, int height, int rotation);
	public native void nsetCamResStr(String resolution);
	public native int  nstartVideoTestMode(Surface LoopBackTestSurface, Surface VideoTransmitSurface);
	public native int  nstopVideoTestMode();
}
