/*
 * Distinct handle type with no extra state; the default value stays zero.
 */
package com.calmelio.beehd.utils;

public class RvHV2OIPCALLAPP extends RvHandle
{
    public RvHV2OIPCALLAPP() {super();}
    public RvHV2OIPCALLAPP(long aVal) { super.Set(aVal); }
}
