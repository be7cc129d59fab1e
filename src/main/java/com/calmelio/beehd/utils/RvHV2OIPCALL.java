/*
 * Distinct handle type with no extra state; the no-argument form keeps value zero.
 */
package com.calmelio.beehd.utils;

public class RvHV2OIPCALL extends RvHandle
{
    public RvHV2OIPCALL() {super();}
    public RvHV2OIPCALL(long aVal) {super.Set(aVal);}

}
