/*
 * Holds provider and client settings as package-private fields with no methods. RvAsfProvider
 * passes an instance, unchanged, to its native config call and its native createClient call.
 */
package com.calmelio.beehd.asf;

public class RvAsfProviderConfig {
	boolean	bPresenceSupport;
	boolean	bSessionIMSupport;
	boolean	bPageModeIMSupport;
	String	proxyIp;
	int		proxyPort;
	String	localTcpAddr;
	String	localUdpAddr;
	int		localTcpPort;
	int		localUdpPort;
	String	localContactIp;
	int		localContactPort;
	int		localIMPort;
	String	proxyHost;
	int		xmppPort;

	/*
	 * Certificate authority
	 */
	String CACertFilename;
	boolean bSecureHttp;
	String xcapUserIdentifier;
	String xcapRoot;
	String aggregationProxy;
	String sharedSecret;
	String xmppServer;
}
