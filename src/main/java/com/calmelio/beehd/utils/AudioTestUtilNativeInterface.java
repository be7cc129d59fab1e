/*
 * Declares native methods that start and stop the system delay test for a given string identifier
 * and fetch its status into an int array; no Java logic runs here.
 */
package com.calmelio.beehd.utils;

/**
 * 
 * AudioTestUtilNativeInterface: 
 * Class to allow creating StartSysDelayTest/StopSysDelayTest.
 * 
 */
public class AudioTestUtilNativeInterface 
{
	//	========================================================================
	//	definitions
	private final String LOG_TAG = getClass().getName();	

	
    public native void nStartSysDelayTest(String lpcXGUID);	
    public native void nStopSysDelayTest(String lpcXGUID);
    public native int nGetSysDelay_testStatus(int[] iArrayOfGuid);
}
