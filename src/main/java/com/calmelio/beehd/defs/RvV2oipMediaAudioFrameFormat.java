package com.calmelio.beehd.defs;

/**
 * 
 *  RvV2oipMediaAudioFrameFormat 
 *  
 *  Audio frame format.
 *  Type: int
 */
public enum RvV2oipMediaAudioFrameFormat {
    /**
     * toString() gives display text such as "Mono_16". Use get() whenever the numeric code is
     * needed.
     */
    UNKNOWN(-1)  		    // audio frame format is unknown.
    {
        public String toString() { return "Unknown";}
    },
    MONO8(0)		        //  Mono_8 audio samples
    {
        public String toString() { return "Mono_8";}
    },
    MONO16(1)		        //  Mono_16 audio samples
    {
        public String toString() { return "Mono_16";}
    },
    STEREO8(2)		        //  Stereo_8 audio samples
    {
        public String toString() { return "Stereo_8";}
    },
    STEREO16(3)		        //  Stereo_16 audio samples
    {
        public String toString() { return "Stereo_16";}
    };
    
    
    private int value;
    
    RvV2oipMediaAudioFrameFormat(int val)  
    {
      value=val;
    }
    
    public int get()       
    {
      return value;
    }
    
    /**
     * Returns null, not UNKNOWN, for any code outside -1..3. Callers that want a fallback must map
     * null themselves.
     */
    static public RvV2oipMediaAudioFrameFormat set(int val) 
    {  
      for (RvV2oipMediaAudioFrameFormat toReturn : RvV2oipMediaAudioFrameFormat.values()) 
      {
         if (toReturn.get() == val) return toReturn;
      }
         return null;
    }
}
