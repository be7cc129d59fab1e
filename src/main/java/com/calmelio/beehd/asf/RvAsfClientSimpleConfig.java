/*
 * Package-private holder with a single int field and no behaviour.
 */
package com.calmelio.beehd.asf;

class RvAsfClientSimpleConfig 
{
	public int dummy;
};
