/*
 * Shows the video settings screen, loaded from an XML resource and backed by the shared
 * preferences file "Preferences.pref", and keeps its dependent check boxes consistent. onCreate
 * passes each top-level preference to initSummary. It then unchecks and disables the video and
 * codec boxes when the build has video off, and the two bandwidth boxes when bEnableNetSense is
 * false in GlobalStorage.mPrefs. onPreferenceChange checks each new value by key and updates the
 * dependent boxes as their parent box changes, while onPreferenceClick starts the video test.
 */
package com.calmelio.beehd.gui;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.Log;

import org.jallanor.uctogether.R;

public class VideoSettingsPref extends MyPreferenceActivity implements Preference.OnPreferenceClickListener {
	
	private final String                 LOG_TAG = getClass().getName();
	
	GlobalStorage mStorage = new GlobalStorage();	


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		PreferenceManager preferenceManager = getPreferenceManager();
        // Set before addPreferencesFromResource so the inflated preferences read and write this
        // file rather than the default one.
        preferenceManager.setSharedPreferencesName("Preferences.pref");         
        
		addPreferencesFromResource(R.xml.video_settings_pref);

        // Only the top level of the screen is walked here.
        for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); i++) {
            initSummary(getPreferenceScreen().getPreference(i));
        }
        
		if(!GlobalStorage.sCompileTimeCondition.isEnableVideo())
		{
	        //Get pointers to the pref items
	        CheckBoxPreference useVideo = 
	        	(CheckBoxPreference)findPreference("useVideo");
	        CheckBoxPreference useH263 = 
	        	(CheckBoxPreference)findPreference("useH263");
	        CheckBoxPreference useH264 = 
	        	(CheckBoxPreference)findPreference("useH264");       
	
	        //Force video prefs to be unchecked and greyed out
	        useVideo.setDefaultValue(false);
	        // Unchecking as well as disabling overwrites any true value stored earlier, so the
	        // setting reads false while the build has no video.
	        useVideo.setChecked(false);
	        useVideo.setEnabled(false);
	
	        // The codec boxes are handled only when the resource defines them.
	        if(useH263!=null)
	        {
	            useH263.setDefaultValue(false);
	            useH263.setChecked(false);
	            useH263.setEnabled(false);        
	        }
	        
	        if(useH264!=null)
	        {
	            useH264.setDefaultValue(false);
	            useH264.setChecked(false);
	            useH264.setEnabled(false);        
	        }        
		}
		
		// Read from GlobalStorage.mPrefs rather than from this screen, so it reflects the value
		// stored when the screen opens.
		boolean isNetsenseEnabled = 
			GlobalStorage.mPrefs.getBoolean("bEnableNetSense", false);
		
		if(!isNetsenseEnabled)
		{
	        CheckBoxPreference bStopIncomingVideoOnMinBitrate = 
	        	(CheckBoxPreference)findPreference("bStopIncomingVideoOnMinBitrate");        
	
	        CheckBoxPreference bPerformBwScan = 
	        	(CheckBoxPreference)findPreference("bPerformBwScan");
	
	        bStopIncomingVideoOnMinBitrate.setDefaultValue(false);
	        bStopIncomingVideoOnMinBitrate.setChecked(false);
	        bStopIncomingVideoOnMinBitrate.setEnabled(false);
	        
	        bPerformBwScan.setDefaultValue(false);
	        bPerformBwScan.setChecked(false);
	        bPerformBwScan.setEnabled(false);       
		}
		
		Preference videoTest = findPreference("videoTest");
		videoTest.setOnPreferenceClickListener(this);
		// The test stays unavailable when the build uses software video.
		videoTest.setEnabled(!GlobalStorage.sCompileTimeCondition.isSoftwareVideo());
	}
		

	@Override
	public boolean onPreferenceClick(Preference p)
	{
		// Only the videoTest key is handled; other preferences get false.
		boolean handled = false;

		if(p.getKey().contentEquals("videoTest"))
		{
			handled = true;
			Log.i(LOG_TAG, "onPreferenceChange() starting videoTest");
			
			// Set before VideoAct is started.
			GlobalStorage.setVideoTestMode(true);
			Intent intent = new Intent(this, VideoAct.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			Log.i(LOG_TAG, "onPreferenceChange() started videoTest");
		}

		return handled;
	}
	
	@Override
	public boolean onPreferenceChange(Preference p, Object newValue)
	{
		// Stays false for any key not listed below and for a value that fails its check, so true
		// means the key is known and its value passed.
		boolean isValueToSetOk = false;

		Log.i(LOG_TAG, "onPreferenceChange() key = " + p.getKey() +
				"value =" + newValue);
		
		if(p.getKey().contentEquals("useVideo"))
		{
			// if (compile condition video):
			//   update "useH263" and "useH264" setEnabled(), setChecked(), defaultValue 
			if(GlobalStorage.sCompileTimeCondition.isEnableVideo())
			{
				isValueToSetOk = isBooleanValueOk(newValue);  	
				if(isValueToSetOk)
				{
		        	// Get pointers to H.263 and H.264 checkboxes    
					CheckBoxPreference useH263 = (CheckBoxPreference)findPreference("useH263");
		            CheckBoxPreference useH264 = (CheckBoxPreference)findPreference("useH264");
		        	// Get new value of checkbox associated with this event handler 
		        	Boolean val = (Boolean)newValue;
		            // Apply new value to video codec checkboxes 
		            if(useH263!=null)
		            {
		                // The codec boxes follow useVideo: turning it off unchecks and disables
		                // both, and turning it on checks and enables both.
		                useH263.setDefaultValue(val);
		                useH263.setChecked(val);
		                useH263.setEnabled(val);            
		            }
		            if(useH264!=null)
		            {
		                useH264.setDefaultValue(val);
		                useH264.setChecked(val);
		                useH264.setEnabled(val);            
		            }
				}
			}
		}
		else if(p.getKey().contentEquals("useH263"))
			isValueToSetOk = isBooleanValueOk(newValue);
		else if(p.getKey().contentEquals("useH264"))
			isValueToSetOk = isBooleanValueOk(newValue);
		else if(p.getKey().contentEquals("bForceVfuInSignaling"))
			isValueToSetOk = isBooleanValueOk(newValue);
		else if(p.getKey().contentEquals("bForceVfuInMediaChannel"))
			isValueToSetOk = isBooleanValueOk(newValue);			
		else if(p.getKey().contentEquals("maxTotalBandwidth"))
			isValueToSetOk = isListValueOk(p, newValue);
		else if(p.getKey().contentEquals("bEnableNetSense"))
		{
 			isValueToSetOk = isBooleanValueOk(newValue);  	
			if(isValueToSetOk)
			{
	        	// Get pointers to bStopIncomingVideoOnMinBitrate and bPerformBwScan checkboxes    
				CheckBoxPreference bStopIncomingVideoOnMinBitrate = (CheckBoxPreference)findPreference("bStopIncomingVideoOnMinBitrate");
				CheckBoxPreference bPerformBwScan = (CheckBoxPreference)findPreference("bPerformBwScan");
	        	// Get new value of checkbox associated with this event handler
	        	Boolean val = (Boolean)newValue;
	            // Apply new value to relevant checkboxes 
		        bStopIncomingVideoOnMinBitrate.setEnabled(val);
		        bPerformBwScan.setEnabled(val);
	            if(!val)
	            {
	            	bStopIncomingVideoOnMinBitrate.setDefaultValue(false);
	            	bStopIncomingVideoOnMinBitrate.setChecked(false);
	            	bPerformBwScan.setDefaultValue(false);
	            	bPerformBwScan.setChecked(false);	            
	            }
			}
		}
		else if(p.getKey().contentEquals("bStopIncomingVideoOnMinBitrate"))
			isValueToSetOk = isBooleanValueOk(newValue);  	
		else if(p.getKey().contentEquals("bPerformBwScan"))
			isValueToSetOk = isBooleanValueOk(newValue);
		else if(p.getKey().contentEquals("videoMode"))
			isValueToSetOk = isListValueOk(p, newValue);
		else if(p.getKey().contentEquals("eFecSupport"))
			isValueToSetOk = isListValueOk(p, newValue);
		
		return isValueToSetOk;
	}
}
