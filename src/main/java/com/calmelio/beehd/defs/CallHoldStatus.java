package com.calmelio.beehd.defs;

/**
 * Four independent flags. Local and remote hold can both be true for the same call.
 */
public class CallHoldStatus {
  public boolean mIsActiveLocalHold;  //true if the active call is on hold locally
  public boolean mIsActiveRemoteHold; //true if the active call is on hold remotely
  public boolean mIsOtherLocalHold;   //true if the call that is not active is on hold locally
  public boolean mIsOtherRemoteHold;  //true if the call that is not active is on hold remotely

    /**
     * Example output: "hold status: active local:true active remote:false other local:false other
     * remote:false".
     */
    public String printStatus(){
        return "hold status: " + "active local:" + mIsActiveLocalHold + " active remote:" + mIsActiveRemoteHold  + " other local:" + mIsOtherLocalHold  + " other remote:" + mIsOtherRemoteHold;
    }
}
