/*
 * Only the SIMPLE type gets a provider, kept in a static field once made; clients join Asf.clients
 * in creation order, and removal logs off the first client with that uid, else returns -1.
 */
package com.calmelio.beehd.standin;

import com.calmelio.beehd.asf.RvAsfClient;
import com.calmelio.beehd.asf.RvAsfProvider;
import com.calmelio.beehd.asf.RvAsfProviderConfig;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stand-in for the asf provider natives of the engine library (see Asf): the engine configures the
 * SIP (SIMPLE) provider itself; its clients are created, found and removed by uid.
 */
@Implements(RvAsfProvider.class)
public class ShadowRvAsfProvider {

	static RvAsfProvider provider;

	@Resetter
	public static void reset() {
		Asf.reset();
	}

	@Implementation
	protected static RvAsfProvider ngetProvider(int type) {
		if (type != RvAsfProvider.RvAsfProviderType.RVASF_PROVIDER_TYPE_SIMPLE.ordinal())
			return null;
		synchronized (Asf.class) {
			if (provider == null)
				provider = Asf.wrap(RvAsfProvider.class, Engine.newHandle());
			return provider;
		}
	}

	@Implementation
	protected RvAsfClient ncreateClient(long provider, String uid, RvAsfProviderConfig config) {
		synchronized (Asf.class) {
			Asf.Client client = new Asf.Client(uid);
			Asf.clients.add(client);
			return Asf.wrap(RvAsfClient.class, client.handle);
		}
	}

	@Implementation
	protected int nremoveClient(long provider, String uid) {
		synchronized (Asf.class) {
			for (Asf.Client client : Asf.clients)
				if (client.uid.equals(uid)) {
					Asf.logOff(client);
					Asf.clients.remove(client);
					return 0;
				}
			return -1;
		}
	}

	@Implementation
	protected long ngetFirstClient(long provider) {
		synchronized (Asf.class) {
			return Asf.clients.isEmpty() ? 0 : Asf.clients.get(0).handle;
		}
	}
}
