package com.calmelio.beehd.defs;

/**
 * RvV2oipMediaType
 * 
 * Stream type. Type: int
 */
public enum RvV2oipMediaType {
	/**
	 * toString() gives display text. Use get() for the numeric code.
	 */
	UNKNOWN(-1) // stream type is unknown.
	{
		@Override
		public String toString() {
			return "Unknown";
		}
	},
	AUDIO(0) // stream is "audio" type.
	{
		@Override
		public String toString() {
			return "Audio";
		}
	},
	VIDEO(1) // stream is "video" type.
	{
		@Override
		public String toString() {
			return "Video";
		}
	},
	PNC(2) // stream is "PNC" type.
	{
		@Override
		public String toString() {
			return "PNC";
		}
	};

	private int value;

	RvV2oipMediaType(int val) {
		this.value = val;
	}

	public int get() {
		return this.value;
	}

	/**
	 * Returns null, not UNKNOWN, for any code outside -1..2.
	 */
	public static RvV2oipMediaType set(int val) {
		for (RvV2oipMediaType toReturn: RvV2oipMediaType.values()) {
			if (toReturn.get() == val) {
				return toReturn;
			}
		}

		return null;
	}
};
