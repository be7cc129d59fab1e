/*
 * Status and notes live per handle in Asf's table under the Asf class lock; an unknown handle
 * reads as status 0 or a null note, and writes to it are ignored.
 */
package com.calmelio.beehd.standin;

import com.calmelio.beehd.asf.RvAsfPresenceInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the asf presence info natives of the engine library (see Asf): basic status and notes. */
@Implements(RvAsfPresenceInfo.class)
public class ShadowRvAsfPresenceInfo {

	private static Asf.Info info(long handle) {
		return Asf.get(handle, Asf.Info.class);
	}

	@Implementation
	protected int ngetBasicStatus(long handle) {
		synchronized (Asf.class) {
			Asf.Info info = info(handle);
			return info == null ? 0 : info.basic;
		}
	}

	@Implementation
	protected void nsetBasicStatus(long handle, int status) {
		synchronized (Asf.class) {
			Asf.Info info = info(handle);
			if (info != null)
				info.basic = status;
		}
	}

	@Implementation
	protected void naddBasicNote(long handle, String note, String lang) {
		synchronized (Asf.class) {
			Asf.Info info = info(handle);
			if (info != null)
				info.notes.add(note);
		}
	}

	@Implementation
	protected String ngetLastBasicNote(long handle) {
		synchronized (Asf.class) {
			Asf.Info info = info(handle);
			return info == null || info.notes.isEmpty() ? null : info.notes.get(info.notes.size() - 1);
		}
	}

	@Implementation
	protected void ncleanBasicNotes(long handle) {
		synchronized (Asf.class) {
			Asf.Info info = info(handle);
			if (info != null)
				info.notes.clear();
		}
	}
}
