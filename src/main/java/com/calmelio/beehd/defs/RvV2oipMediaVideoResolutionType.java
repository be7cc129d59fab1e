/*
 * Maps integer video-resolution codes, -1 through 14 in declaration order, to named constants;
 * get() returns a constant's code, and the package-private set() finds the constant for a code.
 */
package com.calmelio.beehd.defs;

/**
 * 
 * RvV2oipMediaVideoResolutionType
 * 
 * Available video resolutions.
 * Type: int
 */
public enum RvV2oipMediaVideoResolutionType {
	VideoResolutionUnknown(-1),
	VideoResolutionSQCIF(0),
	VideoResolutionQCIF(1),
	VideoResolutionSIF(2),
	VideoResolutionQVGA(3),
	VideoResolutionCIF(4),
	VideoResolutionW288(5),
	VideoResolutionW448p(6),
	VideoResolutionVGA(7),
	VideoResolution4SIF(8),
	VideoResolutionW480p(9),
	VideoResolution4CIF(10),
	VideoResolutionW576p(11),
	VideoResolutionXGA(12),
	VideoResolutionW720p(13),
	VideoResolutionW1080p(14)
	;
    
    
    private int value;
    
    RvV2oipMediaVideoResolutionType(int val)  
    {
      value=val;
    }
    
    public int get()       
    {
      return value;
    }
    
    /**
     * Package-private, so only classes in this package can decode codes; values outside -1 to 14
     * return null, not VideoResolutionUnknown.
     */
    static RvV2oipMediaVideoResolutionType set(int val) 
    {  
      for (RvV2oipMediaVideoResolutionType toReturn : RvV2oipMediaVideoResolutionType.values()) 
      {
         if (toReturn.get() == val) return toReturn;
      }
         return null;
    }
}
