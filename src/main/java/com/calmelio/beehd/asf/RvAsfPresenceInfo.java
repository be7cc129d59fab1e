package com.calmelio.beehd.asf;

/**
 * Wrapper over a native presence info handle. Nothing is cached in Java, so every getter reads the
 * current native state and every setter writes it at once.
 */
public class RvAsfPresenceInfo {

	/**
	 * getBasicStatus and setBasicStatus use a plain int, not this enum. Any mapping between the
	 * two happens outside this class.
	 */
	public enum RvAsfPresenceBasicStatus {
		RvAsfBasicOpen, RvAsfBasicClose
	}

	/**
	 * Protected, so subclasses and package members can reach the raw handle directly.
	 */
	protected long m_presenceInfo;

	/**
	 * Any value is accepted, zero included, and it is passed unchecked to every later native call.
	 */
	public RvAsfPresenceInfo(long cPresenceInfo) {
		m_presenceInfo = cPresenceInfo;
	}

	/*
	 * ! \brief Get basic status of the presence information. \return The basic present information.
	 */
	public int getBasicStatus() {
		return ngetBasicStatus(m_presenceInfo);

	}

	/*
	 * ! \brief Set the basic status of the presence information.
	 */
	public void setBasicStatus(int status) {
		nsetBasicStatus(m_presenceInfo, status);
	}

	/*
	 * ! \brief Add a new internal notification about the presence status.
	 */
	public void addBasicNote(String msg, String lang) {
		// Notes are added, not replaced. getLastBasicNote returns the most recent one, and
		// cleanBasicNotes removes them all.
		naddBasicNote(m_presenceInfo, msg, lang);
	}

	/*
	 * ! \brief Get the last basic notification on the contact.
	 */
	public String getLastBasicNote() {
		return ngetLastBasicNote(m_presenceInfo);
	}

	/*
	 * ! \brief Clean all the basic notes that currently exist in this presence information.
	 */
	public void cleanBasicNotes() {
		ncleanBasicNotes(m_presenceInfo);
	}

	/*
	 * ! \brief Check if the video support is enable.
	 */
	public boolean isVideoSupport() {
		return nisVideoSupport(m_presenceInfo);
	}

	/*
	 * ! \brief Check if the audio support is enable.
	 */
	public boolean isAudioSupport() {
		return nisAudioSupport(m_presenceInfo);
	}

	/*
	 * ! \brief Check if the MSG support is enable.
	 */
	public boolean isMsgSupport() {
		return nisMsgSupport(m_presenceInfo);
	}

	/*
	 * ! \brief Enable/disable video support to the contact.
	 */
	public void setVideoSupport(boolean bNewSupport) {
		nsetVideoSupport(m_presenceInfo, bNewSupport);
	}

	/*
	 * ! \brief Enable/disable audio support to the contact.
	 */
	public void setAudioSupport(boolean bNewSupport) {
		nsetAudioSupport(m_presenceInfo, bNewSupport);
	}

	/*
	 * ! \brief Enable/disable MSG support to the contact.
	 */
	public void setMsgSupport(boolean bNewSupport) {
		nsetMsgSupport(m_presenceInfo, bNewSupport);
	}

	/* C Methods */

	private native int ngetBasicStatus(long cPresenceInfo);

	private native void nsetBasicStatus(long cPresenceInfo, int status);

	private native void naddBasicNote(long cPresenceInfo, String msg, String lang);

	private native String ngetLastBasicNote(long cPresenceInfo);

	private native void ncleanBasicNotes(long cPresenceInfo);

	private native boolean nisVideoSupport(long cPresenceInfo);

	private native boolean nisAudioSupport(long cPresenceInfo);

	private native boolean nisMsgSupport(long cPresenceInfo);

	private native void nsetVideoSupport(long cPresenceInfo, boolean bNewSupport);

	private native void nsetAudioSupport(long cPresenceInfo, boolean bNewSupport);

	private native void nsetMsgSupport(long cPresenceInfo, boolean bNewSupport);

}
