/*
 * Holds what signaling reports about a call: its protocol, its type, and the remote party's name,
 * URI and E.164 number. The private constructor and private setter give other classes no Java path
 * to create or fill an instance. The getters return only what the setter stored.
 */
package com.calmelio.beehd.defs;

public class RvV2oipCallSignalingInfo {
    private RvV2oipCallProtocol mcallProtocol;
    private RvV2oipCallType mcallType;
    private String mremoteDisplayName;
    private String mremotePartyURI;
    private String mremotePartyE164PhoneNumber;

    /**
     * callProtocol goes through RvV2oipCallProtocol.set, so any code other than 0 or 1 is stored
     * as null. callType goes through RvV2oipCallType.set.
     */
    private void setRvV2oipCallSignalingInfo(int callProtocol, int callType, String remoteDisplayName, String remotePartyURI, String remotePartyE164PhoneNumber) {
        this.mcallProtocol = RvV2oipCallProtocol.set(callProtocol);
        this.mcallType = RvV2oipCallType.set(callType);
        this.mremoteDisplayName = remoteDisplayName;
        this.mremotePartyURI = remotePartyURI;
        this.mremotePartyE164PhoneNumber = remotePartyE164PhoneNumber;
    }

    private RvV2oipCallSignalingInfo() {
    }

    public RvV2oipCallProtocol getCallProtocol() {
        return mcallProtocol;
    }

    public RvV2oipCallType getCallType() {
        return mcallType;
    }

    public String getRemoteDisplayName() {
        return mremoteDisplayName;
    }

    public String getRemotePartyURI() {
        return mremotePartyURI;
    }

    public String getRemotePartyE164PhoneNumber() {
        return mremotePartyE164PhoneNumber;
    }
}
