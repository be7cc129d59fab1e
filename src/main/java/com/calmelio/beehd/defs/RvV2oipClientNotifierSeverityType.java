package com.calmelio.beehd.defs;

/**
 * 
 * RvV2oipClientNotifierSeverityType enum
 * V2OIP Client notifier severity types, set the notification
 * severity types.
 * 
 */
public enum RvV2oipClientNotifierSeverityType
{
    
    /**
     * 
     * Info status. 
     */
    RvV2oipClientNotifierSeverityTypeInfo(0),
    
    
    /**
     * 
     * Warning status. 
     */
    RvV2oipClientNotifierSeverityTypeWarning(1),
    
    
    /**
     * 
     * Minor status. 
     */
    RvV2oipClientNotifierSeverityTypeMinor(2),
    
    
    /**
     * 
     * Major status. 
     */
    RvV2oipClientNotifierSeverityTypeMajor(3),
    
    
    /**
     * 
     * Critical status. 
     */
    RvV2oipClientNotifierSeverityTypeCritical(4);
 
    
    /**
     * Codes run from 0 (Info) to 4 (Critical) in declaration order, so get() equals ordinal() for
     * every constant.
     */
    private int value;
    
    /**
     * 
     * Constructor - Sets
     * @param val integer value of the enum
     */
    private RvV2oipClientNotifierSeverityType (int val) 
    {
       value = val;
    }
    
    
    /**
     * 
     * Get the enum int value
     * @return int the enum value
     */
    public int get() 
    {
       return value;
    }
    
    
    /**
     * 
     * Return enum according to int value
     * @param val Integer value of the enum
     * @return enum which corresponds to received integer, or null if none matches
     */
    static RvV2oipClientNotifierSeverityType set(int val) 
    {	
    	// Package-private: RvV2oipClientNotifierData decodes its raw severity int here. Values
    	// outside 0 to 4 return null, and that null is stored.
    	RvV2oipClientNotifierSeverityType myNotifierSeverityType = null;
        
    	for (RvV2oipClientNotifierSeverityType variable : RvV2oipClientNotifierSeverityType.values())
    	{
    		if(variable.get() == val)
    	    {
    			myNotifierSeverityType = variable;
    			break;
    	    }
    	}
    	
    	return myNotifierSeverityType;
    }

}
