/*
 * Edits the audio options stored in the shared preferences named Preferences.pref. It also has
 * three status entries that report the hwAEC, hwAGC and hwNS availability read from GlobalStorage.
 * onCreate loads the layout and runs initSummary on each top-level entry. It then sets each status
 * summary to Available, Not Available or Unknown and passes that entry to updatePrefSummary.
 * onPreferenceChange accepts an edit only for the keys it lists, using the boolean, list or int
 * checker set for that key.
 */
package com.calmelio.beehd.gui;

import android.os.Bundle;
import android.preference.Preference;
import android.util.Log;

import org.jallanor.uctogether.R;

public class AudioSettingsPref extends MyPreferenceActivity
{
    private final String LOG_TAG = getClass().getName();
    GlobalStorage mStorage = new GlobalStorage();
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Set before the resource is loaded so these entries bind to Preferences.pref.
	    getPreferenceManager().setSharedPreferencesName("Preferences.pref");
        addPreferencesFromResource(R.xml.audio_settings_pref);
        
        for(int i=0;i<getPreferenceScreen().getPreferenceCount();i++)
        {
        	initSummary(getPreferenceScreen().getPreference(i));
        }
        
        // Keys must match the resource exactly, including hwAECisAvailabe as written; a missing
        // key gives null, and setSummary below throws.
        Preference hwAECAvailability = findPreference("hwAECisAvailabe");
        Preference hwAGCAvailability = findPreference("hwAGCisAvailable");
        Preference hwNSAvailability = findPreference("hwNSisAvailable");

        // Any status other than AVAILABLE or NONAVAILABLE, such as an unset one, shows Unknown;
        // the getter may be called twice per entry.
        if(GlobalStorage.availablityStatus.AVAILABLE== mStorage.getHwAECavailability())
        {
        	hwAECAvailability.setSummary("Available");
        }
        else if(GlobalStorage.availablityStatus.NONAVAILABLE== mStorage.getHwAECavailability())
        {
        	hwAECAvailability.setSummary("Not Available");
        }
        else
        {
        	hwAECAvailability.setSummary("Unknown");
        }
        // Runs after setSummary, so it sees the new availability text.
        updatePrefSummary(hwAECAvailability);
        
        if(GlobalStorage.availablityStatus.AVAILABLE== mStorage.getHwAGCavailability())
        {
        	hwAGCAvailability.setSummary("Available");
        }
        else if(GlobalStorage.availablityStatus.NONAVAILABLE== mStorage.getHwAGCavailability())
        {
        	hwAGCAvailability.setSummary("Not Available");
        }
        else
        {
        	hwAGCAvailability.setSummary("Unknown");
        }
        updatePrefSummary(hwAGCAvailability);
        
        
        if(GlobalStorage.availablityStatus.AVAILABLE== mStorage.getHwNSavailability())
        {
        	hwNSAvailability.setSummary("Available");
        }
        else if(GlobalStorage.availablityStatus.NONAVAILABLE== mStorage.getHwNSavailability())
        {
        	hwNSAvailability.setSummary("Not Available");
        }
        else
        {
        	hwNSAvailability.setSummary("Unknown");
        }        
        updatePrefSummary(hwNSAvailability);        

	}
	
 
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) 
	{
		// Starts false, so any key not listed below, including the three status entries, is
		// rejected and not stored.
		boolean isValueToSetOk = false;
		
		Log.i(LOG_TAG,"onPreferenceChange() key = "+preference.getKey()+"value ="+newValue);
		
		if(preference.getKey().contentEquals("useG722"))
		{
			isValueToSetOk = isBooleanValueOk(newValue);
		}
		else if(preference.getKey().contentEquals("useG722p1"))
		{
			isValueToSetOk = isBooleanValueOk(newValue);
		}	
		else if(preference.getKey().contentEquals("useAMRNB"))
		{
			isValueToSetOk = isBooleanValueOk(newValue);
		}
		else if(preference.getKey().contentEquals("useAMRWB"))
		{
			isValueToSetOk = isBooleanValueOk(newValue);
		}
		else if(preference.getKey().contentEquals("useG729"))
		{
			isValueToSetOk = isBooleanValueOk(newValue);
		}
		else if(preference.getKey().contentEquals("proximitySpeaker"))
		{
			isValueToSetOk = isBooleanValueOk(newValue);
		}
		else if(preference.getKey().contentEquals("dtmfMode"))
		{
			// dtmfMode is the only list value and SystemDelay the only integer; all other keys
			// listed here are booleans.
			isValueToSetOk = isListValueOk(preference, newValue);
		}
		else if(preference.getKey().contentEquals("hearDtmf"))
		{
			isValueToSetOk = isBooleanValueOk(newValue);
		}
		else if(preference.getKey().contentEquals("SystemDelay"))
		{
			isValueToSetOk = isIntValueOk(preference, newValue);
		}

		return isValueToSetOk;
	}	
	
	
 

}
