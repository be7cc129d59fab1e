package com.calmelio.beehd.standin;

import com.calmelio.beehd.asf.RvAsfClient;
import com.calmelio.beehd.asf.RvAsfIMPageModeFeature;
import com.calmelio.beehd.asf.RvAsfPresenceFeature;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the asf client natives of the engine library (see Asf): the client logs in against
 * the presence server the login names (the server accepts any it is given) and logs off on request.
 */
@Implements(RvAsfClient.class)
public class ShadowRvAsfClient {

	private static Asf.Client client(long handle) {
		return Asf.get(handle, Asf.Client.class);
	}

	@Implementation
	protected int nsetListener(long handle, RvAsfClient.Listener listener) {
		synchronized (Asf.class) {
			Asf.Client client = client(handle);
			if (client == null)
				return -1;
			client.listener = listener;
			return 0;
		}
	}

	@Implementation
	protected int nsetAsfClientHandle(long handle, long appHandle) {
		return client(handle) == null ? -1 : 0;
	}

	@Implementation
	protected int nSetExternalLogin(long handle, String password, String userName, String passwordForAuth,
			String userNameForAuth, String certificate, String xdmPassword, String xdmRootDir, String xdmAggrProxy,
			String registrarAddr, String registrarPort, String proxyHost, String proxyIp, int proxyPort,
			String localClientIp, int localClientPort) {
		synchronized (Asf.class) {
			Asf.Client client = client(handle);
			if (client == null)
				return -1;
			boolean server = registrarAddr != null && !registrarAddr.isEmpty() && !registrarAddr.equals("0.0.0.0");
			client.loggedIn = server;
			Engine.log("asf login " + userName + " at " + registrarAddr + ":" + registrarPort);
			Asf.callback(() -> client.listener, "onLogin", server ? Asf.LOGGED_IN : Asf.FAILED_TO_LOGIN);
			return 0;
		}
	}

	@Implementation
	protected int nlogoff(long handle, boolean async) {
		synchronized (Asf.class) {
			Asf.Client client = client(handle);
			if (client == null)
				return -1;
			Asf.logOff(client);
			Asf.callback(() -> client.listener, "onLoggingOff");
			Asf.callback(() -> client.listener, "onLogoff");
			return 0;
		}
	}

	@Implementation
	protected String ngetUid(long handle) {
		Asf.Client client = client(handle);
		return client == null ? null : client.uid;
	}

	@Implementation
	protected RvAsfPresenceFeature ngetPresenceFeature(long handle) {
		Asf.Client client = client(handle);
		return client == null ? null : Asf.wrap(RvAsfPresenceFeature.class, client.presence.handle);
	}

	@Implementation
	protected RvAsfIMPageModeFeature ngetIMPageModeFeature(long handle) {
		Asf.Client client = client(handle);
		return client == null ? null : Asf.wrap(RvAsfIMPageModeFeature.class, client.im.handle);
	}
}
