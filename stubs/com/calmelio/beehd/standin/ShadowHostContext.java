package com.calmelio.beehd.standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.ServiceConnection;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Part of the host (see Host): binding a connection that is already bound connects nothing new on
 * a device; Robolectric would call its onServiceConnected again.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowHostContext extends ShadowContextImpl {

	@Override
	@Implementation
	protected boolean bindService(Intent service, ServiceConnection connection, int flags) {
		if (shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().contains(connection))
			return true;
		return super.bindService(service, connection, flags);
	}
}
