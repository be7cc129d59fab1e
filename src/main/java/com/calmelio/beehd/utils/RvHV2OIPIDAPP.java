/*
 * Distinct handle type; the long constructor stores its value through Set.
 */
package com.calmelio.beehd.utils;

public class RvHV2OIPIDAPP extends RvHandle
{
    public RvHV2OIPIDAPP() {super();}
    public RvHV2OIPIDAPP(long aVal) { super.Set(aVal); }
}
