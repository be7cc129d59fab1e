package com.calmelio.beehd.defs;

/**
 * 
 * RvV2oipRegistrationState
 * 
 * Registration states.
 * Type: int
 */
public enum RvV2oipRegistrationState {
    /**
     * Separate from RvV2oipIdentityRegState, and the same numbers differ in meaning. For example,
     * 3 is DISCOVERED here but NotRegistered there, so never convert between the two by code.
     */
    RV_V2OIP_REG_STATE_UNDEFINED(0),  // Should never be in this state
    RV_V2OIP_REG_STATE_NOT_REGISTERED(1), // actual registration state NOT_REGISTERED
    RV_V2OIP_REG_STATE_REGISTERED(2), // actual registration state REGISTERED
    RV_V2OIP_REG_STATE_DISCOVERED(3), // actual registration state DISCOVERED
    RV_V2OIP_REG_STATE_REGISTERING(4), // Registration in progress
    RV_V2OIP_REG_STATE_REDIRECTED(5), // Registration rejected due to redirection
    RV_V2OIP_REG_STATE_UNAUTHENTICATED(6), // Registration rejected due to failed authentication process
    RV_V2OIP_REG_STATE_FAILED(7), // Registration Failed - Check the Registration Reason
    RV_V2OIP_REG_STATE_MSG_SEND_FAILURE(8); // Check the reason
    
    
    private int value;
    
    RvV2oipRegistrationState(int val)  
    {
      value=val;
    }
    
    public int get()       
    {
      return value;
    }
    
    /**
     * Package-private. Returns null, not RV_V2OIP_REG_STATE_UNDEFINED, for any code outside 0..8.
     */
    static RvV2oipRegistrationState set(int val) 
    {  
      for (RvV2oipRegistrationState toReturn : RvV2oipRegistrationState.values()) 
      {
         if (toReturn.get() == val) return toReturn;
      }
         return null;
    }
}
