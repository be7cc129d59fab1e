/*
 * Distinct handle type with no extra state, built only from a value.
 */
package com.calmelio.beehd.utils;

public class RvHV2OIPAPP extends RvHandle
{
    public RvHV2OIPAPP(long aVal){super(aVal);}
}
