/*
 * Distinct handle type; the long constructor stores its value through Set.
 */
package com.calmelio.beehd.utils;

public class RvHV2OIPID extends RvHandle
{
    public RvHV2OIPID() {super();}
    public RvHV2OIPID(long aVal) { super.Set(aVal); }
}
