package com.calmelio.beehd.defs;

/**
 * 
 *  RvV2oipMediaCodecType 
 *  
 *  Media codec type.
 *  Type: int
 */
public enum RvV2oipMediaCodecType {
    /**
     * Codes run contiguously from -1 to 13. The toString() names are for display only and cannot
     * be parsed back.
     */
    CODEC_NOT_SUPPORTED(-1)  	// Media codec type is not supported
    {
        @Override
		public String toString() { return "N/A";}
    },
    CODEC_H264(0)	        // H264 video
    {
    	@Override
		public String toString() { return "H.264";}
    },
    CODEC_G711_PCMU(1)	    // G711 PCMU codec
    {
    	@Override
		public String toString() { return "G.711 PCMU";}
    },
    CODEC_G711_PCMA(2)	    // G711 PCMA codec
    {
    	@Override
		public String toString() { return "G.711 PCMA";}
    },
    CODEC_G722(3)	        // G722 codec
    {
    	@Override
		public String toString() { return "G.722";}
    },
    CODEC_G7221(4)	        // G7221 codec
    {
    	@Override
		public String toString() { return "G.722.1";}
    },
    CODEC_G729(5)	        // G729 codec
    {
    	@Override
		public String toString() { return "G.729";}
    },
    CODEC_FEC(6)	        // FEC
    {
    	@Override
		public String toString() { return "FEC";}
    },
    CODEC_H263(7)	        // H263 video
    {
    	@Override
		public String toString() { return "H.263";}
    },
    CODEC_AMRN(8)	        // Amr-Nb audio codec
    {
    	@Override
		public String toString() { return "AMR-NB";}
    },
    CODEC_AMRW(9)	        // Amr-Wb audio codec
    {
    	@Override
		public String toString() { return "AMR-WB";}
    },
    CODEC_H264_TSVC(10)	    // H.264 TSVC video
    {
    	@Override
		public String toString() { return "H.264 TSVC";}
    },
    CODEC_INBAND_DTMF(11)	// DTMF event
    {
    	@Override
		public String toString() { return "DTMF";}
    },
    CODEC_AUDIO_PARITY_FEC(12)// Audio parity FEC
    {
    	@Override
		public String toString() { return "Audio Parity FEC";}
    },
    CODEC_RV_USER_DATA(13)  // Codec for user data
    {
    	@Override
		public String toString() { return "User Data";}
    };
    
    
    private int value;
    
    RvV2oipMediaCodecType(int val)  
    {
      value=val;
    }
    
    /**
     * Private, so other classes cannot read a codec's numeric code. Only set() below uses it.
     */
    private int get()       
    {
      return value;
    }
    
    /**
     * Package-private, so only classes in this package, such as RvV2oipMediaStreamInfo, can decode
     * codec codes. Returns null, not CODEC_NOT_SUPPORTED, for codes outside -1..13.
     */
    static RvV2oipMediaCodecType set(int val) 
    {  
      for (RvV2oipMediaCodecType toReturn : RvV2oipMediaCodecType.values()) 
      {
         if (toReturn.get() == val) return toReturn;
      }
         return null;
    }
};
