/*
 * Native handle wrapper that also carries one arbitrary application object beside its value.
 */
package com.calmelio.beehd.utils;

public class RvHV2OIP extends RvHandle
{
    private Object applicationObject;

    public RvHV2OIP() { }
    /**
     * Stores aVal through Set, matching the base long constructor.
     */
    public RvHV2OIP(long aVal) { super.Set(aVal); }

    public void SetApplicationObject(Object application) { applicationObject = application; }

    public Object GetApplicationObject() { return applicationObject; }

}
