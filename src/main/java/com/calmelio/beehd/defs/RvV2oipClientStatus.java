package com.calmelio.beehd.defs;

/**
 * 
 * Shows the client general status.
 */
 public class RvV2oipClientStatus
{
	/**
	 * 
	 * Shows whether the client is busy.
	 */	
    private boolean mbIsBusy;
	
    
	/**
     * 
     * Shows the state of the auto answer mode.
     */
    private RvV2oipClientAutoAnswerMode mautoAnswerMode;
	
    
    /**
     * 
     * IP address of the client.
     */
    private String mlocalIpAddress;
	
    
    /**
     * 
     * MAC of the client.
     */
    private String mmacAddress;
	
    
    /**
     * 
     * Shows the time from the last reboot.
     */
    private long mtimeFromLastReboot;
	
    /**
     * Package-private; autoAnswerMode arrives as a raw int and is decoded through set(), so an
     * unknown code makes getAutoAnswerMode return null.
     */
    void setRvV2oipClientStatus(boolean bIsBusy, int autoAnswerMode, 
    		 String localIpAddress, 
    		 String macAddress, 
    		 long timeFromLastReboot)
    {
    	mbIsBusy = bIsBusy;
    	mautoAnswerMode = RvV2oipClientAutoAnswerMode.set(autoAnswerMode);
    	mlocalIpAddress = localIpAddress;
    	mmacAddress = macAddress;
    	mtimeFromLastReboot = timeFromLastReboot;
    }
    
    public boolean isBusy(){return mbIsBusy;}
    
    public RvV2oipClientAutoAnswerMode getAutoAnswerMode(){return mautoAnswerMode;}
    
    public String getLocalIpAddress(){return mlocalIpAddress;}
    
    public String getMacAddress(){return mmacAddress;}
    
    /**
     * Returned exactly as passed to the setter; this class does no unit conversion.
     */
    public long getTimeFromLastReboot(){return mtimeFromLastReboot;}
}
