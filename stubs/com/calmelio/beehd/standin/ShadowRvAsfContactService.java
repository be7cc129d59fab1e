package com.calmelio.beehd.standin;

import com.calmelio.beehd.asf.RvAsfContact;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the asf contact service natives of the engine library (see Asf): its id and presence. */
@Implements(RvAsfContact.RvAsfContactService.class)
public class ShadowRvAsfContactService {

	@Implementation
	protected String ngetServiceId(long handle) {
		Asf.Service service = Asf.get(handle, Asf.Service.class);
		return service == null ? null : service.id;
	}

	@Implementation
	protected long ngetPresence(long handle) {
		Asf.Service service = Asf.get(handle, Asf.Service.class);
		return service == null ? 0 : service.presence.handle;
	}
}
