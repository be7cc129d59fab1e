package com.calmelio.beehd.defs;

/**
 * 
 * Window types
 */
public enum RvV2oipClientWinType
{
    
	/**
	 * Codes equal declaration order 0 to 3; set() returns null for any other int.
	 */
	Remote(0),
    Local(1),
    RemotePNC(2),
    LocalPNC(3);
    
    
    private int value;
    
    /**
     * 
     * Constructor - Sets
     * @param val integer value of the enum
     */
    private RvV2oipClientWinType (int val) 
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
    public static RvV2oipClientWinType  set(int val) 
    {
    	RvV2oipClientWinType myWinType = null;
        
    	for (RvV2oipClientWinType variable : RvV2oipClientWinType.values())
    	{
    		if(variable.get() == val)
    	    {
    			myWinType = variable;
    			break;
    	    }
    	}
    	
    	return myWinType;
    }
}
