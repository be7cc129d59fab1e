/*
 * Holds a raw native handle as a long, compared and printed by its value, and loads the native
 * library when the class initialises so GetObject and SetObject can bind.
 */
package com.calmelio.beehd.utils;

public class RvHandle
{
	private long  pHandleValue = 0;
	private long  pWrapperValue= 0;	 //soft ptr from java to C++ (holds pointer to wrapper object)

	private static boolean started = false;
	static
	{
		System.loadLibrary("beehd");
	}
	public RvHandle()
	{
		if (!started){
			started = true;
		}
	}

	public RvHandle(long aVal)
	{
		if (!started){
			started = true;
		}
		pHandleValue = aVal;
	}

	public void Set(long aVal) { pHandleValue = aVal; }
	public void Set(RvHandle aVal) { pHandleValue = aVal.Get(); }
	public long Get() {	return pHandleValue; }

	/**
	 * Overload, not override: only calls typed as RvHandle get this value comparison.
	 */
	public boolean equals(RvHandle other)
	{
		return (other != null && other.Get() == pHandleValue);
	}
	@Override
	public String toString()
	{
		return Long.toHexString(pHandleValue);
	}

	public native Object  GetObject();
	public native void    SetObject(Object obj);

}
