package com.calmelio.beehd.standin;

import com.calmelio.beehd.utils.RvHandle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the engine library's handle binding (see Engine): each handle object keeps the
 * Java object bound to it, whatever its value.
 */
@Implements(RvHandle.class)
public class ShadowRvHandle {
	private volatile Object bound;

	@Implementation
	protected Object GetObject() {
		return bound;
	}

	@Implementation
	protected void SetObject(Object obj) {
		bound = obj;
	}
}
