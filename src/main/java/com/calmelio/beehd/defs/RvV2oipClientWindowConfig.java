/*
 * Describes one video window: its type, visibility, stacking order, position, size, alpha and a
 * surface object. Either setter overwrites every field at once. The private int overload turns a
 * raw type number into the enum and delegates to the public one.
 */
package com.calmelio.beehd.defs;

/**
 * 
 * Window configuration
 */
public class RvV2oipClientWindowConfig
{
	private RvV2oipClientWinType mWindowType;

    /**
     * 
     * True when the window is displayed.
     */    
    private boolean mbIsDisplayed;
    
    /**
     * 
     * Z coordination.
     */   
    private int mZ_Coordination;
    
    
    /**
     * 
     * X coordination.
     */   
    private int mX_Coordination;
    
    /**
     * 
     * Y coordination.
     */   
    private int mY_Coordination;
    
    /**
     * 
     * Window width.
     */   
    private int mWidth;
    
    /**
     * 
     * Window height.
     */   
    private int mHeight;
    
    /**
     * 
     * Alpha value.
     */   
    private int mAlpha;
    
    /**
     * 
     * Surface of the window.
     */   
    private Object mhWND;

    /**
     * Stores the values as given with no range checks, and keeps the surface by reference.
     */
    public void SetRvV2oipClientWindowConfig(RvV2oipClientWinType windowType, boolean bIsDisplayed, int Z_Coordination,
    		 int X_Coordination, 
    		 int Y_Coordination, 
    		 int width, 
    		 int height, 
    		 int alpha, 
    		 Object surface)
    {
    	mWindowType = windowType;
    	mbIsDisplayed = bIsDisplayed;
    	mZ_Coordination = Z_Coordination;
    	mX_Coordination = X_Coordination;
    	mY_Coordination = Y_Coordination;
    	mWidth = width;
    	mHeight = height;
    	mAlpha = alpha;
    	mhWND = surface;
    }
    
    private void SetRvV2oipClientWindowConfig(int windowType, boolean bIsDisplayed, int Z_Coordination,
    		 int X_Coordination, 
    		 int Y_Coordination, 
    		 int width, 
    		 int height, 
    		 int alpha, 
    		 Object surface)
    {
    	// An integer outside 0 to 3, such as 4, becomes null here, and that null is then stored as
    	// the window type.
    	SetRvV2oipClientWindowConfig(RvV2oipClientWinType.set(windowType), bIsDisplayed, Z_Coordination, X_Coordination,
   			 Y_Coordination, width,  height,  alpha, surface);
    }
    
    private int getIntRvV2oipClientWinType()
    {
       // Throws NullPointerException when the type is null, either before any setter call or after
       // an unmatched integer.
       return mWindowType.get();
    }
   
}
