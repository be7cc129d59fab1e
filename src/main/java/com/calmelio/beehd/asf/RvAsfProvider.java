package com.calmelio.beehd.asf;

/**
 * Static methods act on all providers at once. Instance methods act only on the native provider
 * handle held by this object.
 */
public class RvAsfProvider {

	public enum RvAsfProviderType {
		RVASF_PROVIDER_TYPE_XMPP,

		RVASF_PROVIDER_TYPE_SIMPLE,

		RVASF_PROVIDER_TYPE_CLOUD,
	}

	/**
	 * Assigned only by the constructor and never checked for zero.
	 */
	private long pCAsfProvider;

	/*
	 * ! \brief Configures all of the providers.
	 * 
	 * \param asfConfig This contains all of the information for configuring the ASF Provider, as well as the providers.
	 * 
	 * \return
	 */
	static int config(RvAsfProviderConfig asfConfig) {

		return nconfig(asfConfig);
	}

	/*
	 * ! \brief Destructs all of the providers.
	 */
	public static void destructProviders(int c) {

		ndestructProviders(c);
	}

	/*
	 * ! \brief Get a specific provider
	 */
	public static RvAsfProvider getProvider(int eProviderType) {

		// Takes a plain int code, not the RvAsfProviderType enum. The native call returns the
		// wrapper object directly.
		return ngetProvider(eProviderType);
	}

	/*
	 * ! \brief This method starts processing events of all of the providers. It should be called after the providers are instantiated and configured.
	 * 
	 * \return
	 */
	static int startProcessing() {

		return nstartProcessing();
	}

	/*
	 * ! \brief Create a client for the provider
	 * 
	 * \param uId The externally unique UID that will be used. \param pClientConfig The client configuration \return the just created client
	 */
	public RvAsfClient createClient(String uId, RvAsfProviderConfig pClientConfig) {
		// The back-reference to this provider is set only when a client was created. A null result
		// is passed through unchanged.
		RvAsfClient ret = ncreateClient(pCAsfProvider, uId, pClientConfig);
		if (null != ret) {
			ret.m_provider = this;
		}
		return ret;
	}

	/*
	 * ! \brief Delete a client of the provider
	 * 
	 * \param uId The UID of the client that should be deleted. \return RvStatus Return the success or failure of the method
	 */
	public int removeClient(String uId) {
		return nremoveClient(pCAsfProvider, uId);
	}

	/*
	 * ! \brief Get first client that belongs to this provider
	 */
	public RvAsfClient getFirstClient() {

		long client = ngetFirstClient(pCAsfProvider);
		// A zero handle means no client and becomes null.
		return 0 == client ? null : new RvAsfClient(client);
	}

	/**
	 * \brief Get next Client that belongs to this provider
	 * 
	 * \return RvAsfClient next client, null if no next client exist
	 */
	public RvAsfClient getNextClient() {
		long client = ngetNextClient(pCAsfProvider);
		// Same rule as getFirstClient: a zero handle ends the sequence with null.
		return 0 == client ? null : new RvAsfClient(client);
	}

	/**
	 * Protected. The handle is stored as given, with no zero check.
	 */
	protected RvAsfProvider(long cAsfProvider) {
		pCAsfProvider = cAsfProvider;
	}

	/* ---- native methods ---- */
	private native RvAsfClient ncreateClient(long cAsfProvider, String clientId, RvAsfProviderConfig pClientConfig);

	private native int nremoveClient(long cAsfProvider, String clientId);

	private native long ngetFirstClient(long cAsfProvider);

	private native long ngetNextClient(long cAsfProvider);

	private static native int nconfig(RvAsfProviderConfig asfConfig);

	private static native void ndestructProviders(int c);

	private static native RvAsfProvider ngetProvider(int eProviderType);

	private static native int nstartProcessing();
}
