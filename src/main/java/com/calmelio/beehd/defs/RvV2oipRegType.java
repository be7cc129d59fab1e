package com.calmelio.beehd.defs;

/**
 * 
 *  RvV2oipRegType
 *  
 *  V2oip registration type.
 *  Type: int
 */
public enum RvV2oipRegType {
    Sip(0), // The registration process will be based on SIP signaling
    H323(1); // The registration process will be based on H323 signaling
    
    
    private int value;
    
    RvV2oipRegType(int val)  
    {
      value=val;
    }
    
    public int get()       
    {
      return value;
    }
    
    /**
     * Private, so no other class can turn an int back into a RvV2oipRegType. Codes other than 0
     * and 1 give null.
     */
    static private RvV2oipRegType set(int val) 
    {  
      for (RvV2oipRegType toReturn : RvV2oipRegType.values()) 
      {
         if (toReturn.get() == val) return toReturn;
      }
         return null;
    }
}
