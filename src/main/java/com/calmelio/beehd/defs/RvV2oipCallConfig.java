/*
 * Bundles the options for one call into an object that cannot change after construction. The
 * constructor takes the call type and six flags in a fixed order and stores each one as given. The
 * getters return those values. There are no setters, so changing an option means building a new
 * instance.
 */
package com.calmelio.beehd.defs;

public class RvV2oipCallConfig {
    private RvV2oipCallType mcallType;
    private boolean mbAuthentication;
    private boolean mbEncryption;
    private boolean mbForceNoIce;
    private boolean mbForceNoBfcp;
    private boolean mbForceBfcpOnTcp;
    private boolean mbUseTlsSipScheme;

    /**
     * All six flags are positional booleans, so swapping two of them, such as bForceNoBfcp and
     * bForceBfcpOnTcp, still compiles. eCallType is stored without a null check.
     */
    public RvV2oipCallConfig(RvV2oipCallType eCallType, boolean bAuthentication, boolean bEncryption, boolean bForceNoIce, boolean bForceNoBfcp, boolean bForceBfcpOnTcp, boolean bUseTlsSipScheme) {
        this.mcallType = eCallType;
        this.mbAuthentication = bAuthentication;
        this.mbEncryption = bEncryption;
        this.mbForceNoIce = bForceNoIce;
        this.mbForceNoBfcp = bForceNoBfcp;
        this.mbForceBfcpOnTcp = bForceBfcpOnTcp;
        this.mbUseTlsSipScheme = bUseTlsSipScheme;
    }

    public RvV2oipCallType getCallType() {
        return mcallType;
    }

    public boolean getAuthentication() {
        return mbAuthentication;
    }

    public boolean getEncryption() {
        return mbEncryption;
    }

    public boolean getForceNoIce() {
        return mbForceNoIce;
    }

    public boolean getForceNoBfcp() {
        return mbForceNoBfcp;
    }

    public boolean getForceBfcpOnTcp() {
        return mbForceBfcpOnTcp;
    }

    public boolean getUseTlsSipScheme() {
        return mbUseTlsSipScheme;
    }

}
