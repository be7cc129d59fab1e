package com.calmelio.beehd.defs;

/**
 * 
 * RvV2oipClientNotifierUserType enum
 * V2OIP Client notifier user types, set the notification
 * user types.
 * 
 */
public enum RvV2oipClientNotifierUserType
{
    
    /**
     * 
     * Notification for user.
     */
    RvV2oipClientNotifierUserTypeUser(0),
    
    
    /**
     * 
     * Notification for admin.
     */
    RvV2oipClientNotifierUserTypeAdmin(1),
    
    
    /**
     * 
     * Notification for all users.
     */
    RvV2oipClientNotifierUserTypeAll(2);
    
 
    /**
     * All is its own code 2, not a bit combination of User (0) and Admin (1); compare constants,
     * not bits.
     */
    private int value;
    
    /**
     * 
     * Constructor - Sets
     * @param val integer value of the enum
     */
    private RvV2oipClientNotifierUserType (int val) 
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
    static RvV2oipClientNotifierUserType set(int val) 
    {
    	// An out-of-range int, e.g. 3, returns null, and RvV2oipClientNotifierData stores that
    	// null.
    	RvV2oipClientNotifierUserType myNotifierUserType = null;
        
    	for (RvV2oipClientNotifierUserType variable : RvV2oipClientNotifierUserType.values())
    	{
    		if(variable.get() == val)
    	    {
    			myNotifierUserType = variable;
    			break;
    	    }
    	}
    	
    	return myNotifierUserType;
    }

}
