/*
 * Holds one call's details for reading. Every field keeps its Java default until the private
 * setRvV2oipCallInfo runs. That method takes raw int codes for protocol, type and network quality
 * and turns each into an enum constant. The public getters only return what it stored.
 */
package com.calmelio.beehd.defs;

public class RvV2oipCallInfo {
    private RvV2oipCallProtocol mcallProtocol;
    private String mremotePartyURI;
    private String mremoteDisplayName;
    private String mremotePartyE164PhoneNumber;
    private RvV2oipCallType mcallType;
    private boolean mbIsOutgoing;
    private long mcallDuration;
    private RvV2oipCallMediaInfo mmediaInfo;
    private RvV2oipCallNWQuality mcallNetworkQuality;
    private boolean mbAuthenticated;
    private boolean mbEncrypted;

    /**
     * Protocol and quality codes go through each enum's set lookup, which returns null for a code
     * that matches no constant. For example, callNetworkQuality 3 becomes
     * RvV2oipCallNWQualityGood, while 7 becomes null, so getCallNetworkQuality then returns null.
     * mediaInfo is kept as the same reference, not a copy.
     */
    private void setRvV2oipCallInfo(int callProtocol, String remotePartyURI, String remoteDisplayName, String remotePartyE164PhoneNumber, int callType, boolean bIsOutgoing, long callDuration, RvV2oipCallMediaInfo mediaInfo, int callNetworkQuality, boolean bAuthenticated, boolean bEncrypted) {
        this.mcallProtocol = RvV2oipCallProtocol.set(callProtocol);
        this.mremotePartyURI = remotePartyURI;
        this.mremoteDisplayName = remoteDisplayName;
        this.mremotePartyE164PhoneNumber = remotePartyE164PhoneNumber;
        this.mcallType = RvV2oipCallType.set(callType);
        this.mbIsOutgoing = bIsOutgoing;
        this.mcallDuration = callDuration;
        this.mmediaInfo = mediaInfo;
        this.mcallNetworkQuality = RvV2oipCallNWQuality.set(callNetworkQuality);
        this.mbAuthenticated = bAuthenticated;
        this.mbEncrypted = bEncrypted;
    }

    public RvV2oipCallType getCallType() {
        return mcallType;
    }

    public RvV2oipCallMediaInfo getMediaInfo() {
        return mmediaInfo;
    }

    /**
     * Returns the raw long given to the setter, with no unit conversion here.
     */
    public long getCallDuration() {
        return mcallDuration;
    }

    public boolean isOutgoing() {
        return mbIsOutgoing;
    }

    public boolean isAuthenticated() {
        return mbAuthenticated;
    }

    public RvV2oipCallProtocol getCallProtocol() {
        return mcallProtocol;
    }

    public String getRemotePartyURI() {
        return mremotePartyURI;
    }

    public String getRemoteDisplayName() {
        return mremoteDisplayName;
    }

    public String getRemotePartyE164PhoneNumber() {
        return mremotePartyE164PhoneNumber;
    }

    public RvV2oipCallNWQuality getCallNetworkQuality() {
        return mcallNetworkQuality;
    }

    public boolean isEncrypted() {
        return mbEncrypted;
    }

}
