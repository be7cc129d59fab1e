/*
 * Edits the settings for the keys handled below, stored in the shared preferences named
 * Preferences.pref. onCreate loads the asf_settings_pref layout, runs initSummary on each
 * top-level entry and sets the XDMPassword summary through setPasswordSummary. onPreferenceChange
 * picks a boolean, string or int checker by key, and its result decides whether the new value is
 * stored.
 */
package com.calmelio.beehd.gui;

import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.util.Log;

import org.jallanor.uctogether.R;

public class AsfSettingsPref extends MyPreferenceActivity
{
    private final String LOG_TAG = getClass().getName();
    GlobalStorage mStorage = new GlobalStorage();
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // The file name must be set before the resource is added, so the entries read and write
	    // Preferences.pref rather than the default preferences file.
	    getPreferenceManager().setSharedPreferencesName("Preferences.pref");
        addPreferencesFromResource(R.xml.asf_settings_pref);
        
        
        for(int i=0;i<getPreferenceScreen().getPreferenceCount();i++)
        {
        	initSummary(getPreferenceScreen().getPreference(i));
        }
        
        // The cast requires XDMPassword to be an EditTextPreference in the resource, or a
        // ClassCastException is thrown.
        EditTextPreference pass = (EditTextPreference) findPreference("XDMPassword");
        setPasswordSummary(pass, pass.getText());
	}
	
	    @Override
	    public boolean onPreferenceChange(Preference p, Object newValue) 
	    {
	    	boolean isValueToSetOk = false;
	    	
	    	// Password values are logged as ***, and every other value is logged as given.
	    	Log.i(LOG_TAG,"AsfSettingsPref.onPreferenceChange() key="+p.getKey()+" value="+(p.getKey().contentEquals("XDMPassword") ? "***" : newValue));

	        if (p.getKey().contentEquals("presenceEnabled")) 
	        {
	        	isValueToSetOk = isBooleanValueOk(newValue);
	        } 
	        else if (p.getKey().contentEquals("IMsgEnabled")) 
	        {
	        	isValueToSetOk = isBooleanValueOk(newValue);
	        	
	        } 
	        else if (p.getKey().contentEquals("automatic")) 
	        {
	        	isValueToSetOk = isBooleanValueOk(newValue);
	        	
	        } 
	        else if (p.getKey().contentEquals("xcapRoot")) 
	        {
	        	isValueToSetOk = isStringValueOk(p, newValue);	  
	        } 
	        else if (p.getKey().contentEquals("presenceServerPort")) 
	        {
	        	isValueToSetOk = isIntValueOk(p, newValue);
	        } 
	        else if (p.getKey().contentEquals("presenceServerAddress")) 
	        {
	        	isValueToSetOk = isStringValueOk(p, newValue);
	        } 
	        else if (p.getKey().contentEquals("aggregationProxy")) 
	        {
	        	isValueToSetOk = isStringValueOk(p, newValue);
	        } 
	        else if (p.getKey().contentEquals("asf_XDMServerPort")) 
	        {
	        	isValueToSetOk = isIntValueOk(p, newValue);
	        } 
	        else if (p.getKey().contentEquals("XDMPassword")) 
	        {
	        	isValueToSetOk = isStringValueOk(p, newValue);
	        	
	        	// The summary is updated only for an accepted password, so a rejected edit keeps
	        	// the previous summary.
	        	if(isValueToSetOk)
	        	{
	        		setPasswordSummary(p, (String)newValue);
	        	}
	        }        
	        else
	        {
	     	   // An unknown key is logged and rejected because isValueToSetOk stays false.
	     	   Log.i(LOG_TAG,"ERROR AsfSettingsPref.onPreferenceChange() Unknnown key="+p.getKey()+" value="+newValue);
	        }
	        
	        return isValueToSetOk;
	    }	    
	    
}
