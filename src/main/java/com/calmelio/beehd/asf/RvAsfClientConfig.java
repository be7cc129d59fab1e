/*
 * Groups a simple and an XMPP config object; both fields start null.
 */
package com.calmelio.beehd.asf;

class RvAsfClientConfig 
{
	public  RvAsfClientSimpleConfig	simpleCfg;
	public  RvAsfClientXmppConfig		xmppCfg;

}
