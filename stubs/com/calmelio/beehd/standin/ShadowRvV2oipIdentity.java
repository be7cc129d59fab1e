package com.calmelio.beehd.standin;

import com.calmelio.beehd.api.RvV2oipIdentity;
import com.calmelio.beehd.defs.RvV2oipCfgGroupType;
import com.calmelio.beehd.defs.RvV2oipIdentityStatus;
import com.calmelio.beehd.utils.RvHV2OIP;
import com.calmelio.beehd.utils.RvHV2OIPID;
import com.calmelio.beehd.utils.RvHV2OIPIDAPP;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the identity natives of the engine library (see Engine). Registration is answered
 * by the far side from the configuration the app set: with no registrar or gatekeeper address the
 * identity goes Idle (ServerAddressNotConfigured); with one, the server accepts, and the engine
 * registers again at the refresh time. Unregistering or removing it cancels the refresh.
 */
@Implements(RvV2oipIdentity.class)
public class ShadowRvV2oipIdentity {

	private static final int NETWORK = RvV2oipCfgGroupType.RvV2oipCfgGroupTypeNetwork.get();

	@Implementation
	protected int nadd(RvHV2OIP inst, String identityInfo, RvHV2OIPIDAPP appHandle, RvHV2OIPID idOut) {
		idOut.Set(Engine.newHandle());
		synchronized (Engine.class) {
			Engine.identities.put(idOut, new Engine.Identity(identityInfo, appHandle));
		}
		return 0;
	}

	@Implementation
	protected int nremove(RvHV2OIP inst, RvHV2OIPIDAPP appHandle, RvHV2OIPID handle) {
		synchronized (Engine.class) {
			Engine.Identity id = Engine.identities.remove(handle);
			if (id == null)
				return -1;
			Engine.cancelRefresh(id);
			return 0;
		}
	}

	@Implementation
	protected int nregister(RvHV2OIPID handle) {
		return register(handle, identity(handle));
	}

	/** The server accepts a registration, and the engine schedules its refresh (Engine.scheduleRefresh). */
	static int register(RvHV2OIPID handle, Engine.Identity id) {
		if (id == null)
			return -1;
		if (Engine.serverAddress(id).isEmpty()) {
			Engine.regState(handle, id, Engine.IDLE, Engine.SERVER_ADDRESS_NOT_CONFIGURED);
		} else {
			if (!id.isH323())
				Engine.setParam(NETWORK, "", "sip_realRegistrationAddress", Engine.localAddress());
			Engine.regState(handle, id, Engine.REGISTERED, Engine.REASON_NONE);
			Engine.scheduleRefresh(id);
		}
		return 0;
	}

	@Implementation
	protected int nunregister(RvHV2OIPID handle) {
		Engine.Identity id = identity(handle);
		if (id == null)
			return -1;
		Engine.cancelRefresh(id);
		if (!id.isH323())
			Engine.setParam(NETWORK, "", "sip_realRegistrationAddress", "");
		Engine.regState(handle, id, Engine.NOT_REGISTERED, Engine.REASON_NONE);
		return 0;
	}

	/** The status as the server confirmed it: the gatekeeper gives back the E.164 number the identity registered. */
	@Implementation
	protected int ngetStatus(RvHV2OIPID handle, RvV2oipIdentityStatus status) {
		Engine.Identity id = identity(handle);
		if (id == null)
			return -1;
		RvV2oipCfgGroupType group = RvV2oipCfgGroupType.RvV2oipCfgGroupTypeIdentity;
		boolean registered;
		synchronized (Engine.class) {
			registered = id.state == Engine.REGISTERED;
		}
		String server = Engine.serverAddress(id);
		String port = Engine.param(group, id.name, id.isH323() ? "h323_gatekeeperPort" : "sip_registrarPort");
		String localPort = Engine.param(RvV2oipCfgGroupType.RvV2oipCfgGroupTypeNetwork, id.name, "h323_localSignalingPort");
		String number = Engine.param(group, id.name, "phoneNumber");
		Engine.fill(status, "setRvV2oipIdentityStatus", id.name, id.isH323() ? 1 : 0, id.state,
				Engine.param(group, id.name, "identityUsername"), Engine.param(group, id.name, "identityUsername"),
				number, number(localPort), server, server, number(port), registered, false,
				registered && id.isH323() ? server : "", registered && id.isH323() ? number : "");
		return 0;
	}

	private static int number(String text) {
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static Engine.Identity identity(RvHV2OIPID handle) {
		synchronized (Engine.class) {
			return Engine.identities.get(handle);
		}
	}
}
