package com.calmelio.beehd.defs;

/**
 * Permission Type enum
 * 
 */
 public enum RvV2oipClientPermissionType
{
   
    /**
     * Codes 0, 1, 2, 4 and 8 are not contiguous. set() matches one exact code only, so a combined
     * value such as 3 or 5 returns null.
     */
    RvV2oipPermissionTypeUser(0),
    RvV2oipPermissionTypeAdmin(1),
    RvV2oipPermissionTypeDeveloper(2),
    RvV2oipPermissionTypeNone(4),
    RvV2oipPermissionTypeLicense(8);
   
    private int value;
   
    /**
     * Constructor - sets the integer value
     * @param val integer value of the enum
     */
    private RvV2oipClientPermissionType (int val) 
    {
       value = val;
    }
   
   
    /**
     * Get the enum value
     * @return integer equivalent to enum value
     */
    public int get() 
    {
       return value;
    }
   
   /**
     * Translate integer to corresponding enum
     * @param val integer value of the enum
     * @return enum correspond to integer, or null if none matches
     */  
    public static RvV2oipClientPermissionType set(int val) 
    {
    	RvV2oipClientPermissionType myPermissionType = null;
        
    	for (RvV2oipClientPermissionType variable : RvV2oipClientPermissionType.values())
    	{
    		if(variable.get() == val)
    	    {
    			myPermissionType = variable;
    			break;
    	    }
    	}
    	
    	return myPermissionType;
    }

}
