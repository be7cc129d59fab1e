package com.calmelio.beehd.defs;

/**
 * The Application compile time  Conditions
 * 
 */
 public class RvV2oipCompileTimeCondition
{
	/**
	 * 
	 * Enables video calls.
	 */
	private boolean mbEnableVideo;

	/**
	 * 
	 * Enables H.323 protocol.
	 */
	private boolean mbEnableH323;

	/**
	 * 
	 * Enables SIP protocol.
	 */
	private boolean mbEnableSip;
	
	/**
     * 
     * Shows that the client is an evaluation version.
     */
    private boolean mbEvaluation;
	
	/**
	 * 
	 * Logging enabled.
	 */
	private boolean mbLogging;

	/**
     * 
     * TRUE when video coder is a software coder.
     */
    private boolean mbSoftwareVideo;

    /**
     * Package-private setter; all six flags default to false until it runs, so earlier getter
     * calls report every feature off.
     */
    void setRvV2oipCompileTimeCondition( boolean bEnableVideo, boolean bEnableH323, boolean bEnableSip, boolean bEvaluation,
	    boolean bLogging, boolean bSoftwareVideo)
    {
    	mbEnableVideo = bEnableVideo;
    	mbEnableH323 = bEnableH323;
    	mbEnableSip = bEnableSip;
    	mbEvaluation = bEvaluation;
    	mbLogging = bLogging;
    	mbSoftwareVideo = bSoftwareVideo;
    }

    public boolean isEnableVideo(){return mbEnableVideo;}
    
    public boolean isEnableH323(){return mbEnableH323;}
    
    public boolean isEnableSip(){return mbEnableSip;}
    
    public boolean isEvaluation(){return mbEvaluation;}
    
    public boolean isLogging(){return mbLogging;}
    
    public boolean isSoftwareVideo(){return mbSoftwareVideo;}
}
