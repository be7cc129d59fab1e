/*
 * Shows the top-level settings list built from the settings_pref resource and opens a separate
 * settings screen for the category entry that is tapped. onCreate looks up seven category entries
 * by key and registers this activity as their click listener. It disables the SIP, H.323 and Video
 * entries when the matching GlobalStorage.sCompileTimeCondition flag is off. onPreferenceClick
 * compares the tapped entry's key against the same seven strings and starts the activity for that
 * category.
 */
package com.calmelio.beehd.gui;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;

import org.jallanor.uctogether.R;

public class AppPreferences extends PreferenceActivity implements Preference.OnPreferenceClickListener
{
    /**
     * Holds the runtime class name, so a subclass would log under its own name.
     */
    private final String LOG_TAG = getClass().getName();
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // The resource must be loaded before findPreference runs, and it must define every key
	    // looked up below; a missing key gives null and the following setOnPreferenceClickListener
	    // call throws.
	    addPreferencesFromResource(R.xml.settings_pref);
	    
	    Preference genPref = findPreference("General");
	    genPref.setOnPreferenceClickListener(this);
	    
	    Preference sipPref = findPreference("SIP");
	    sipPref.setOnPreferenceClickListener(this);
	    
	    // The listener is attached before the entry is disabled; a disabled entry takes no clicks,
	    // so the SIP screen stays unreachable while this flag is off.
	    if(!GlobalStorage.sCompileTimeCondition.isEnableSip())
	    {
	    	sipPref.setEnabled(false);
	    }

	    Preference h323Pref = findPreference("H.323");
	    h323Pref.setOnPreferenceClickListener(this);
	    
	    if(!GlobalStorage.sCompileTimeCondition.isEnableH323())
	    {
	    	h323Pref.setEnabled(false);
	    }
	    
	    Preference videoPref = findPreference("Video");
	    videoPref.setOnPreferenceClickListener(this);
	    
	    if(!GlobalStorage.sCompileTimeCondition.isEnableVideo())
	    {
	    	videoPref.setEnabled(false);
	    }
	    
	    Preference audioPref = findPreference("Audio");
	    audioPref.setOnPreferenceClickListener(this);
	    
	    Preference natPref = findPreference("NAT");	    
	    natPref.setOnPreferenceClickListener(this);
	    
	    Preference asfPref = findPreference("ASF");	    
	    asfPref.setOnPreferenceClickListener(this);
	    
	    
	}

	@Override
	public boolean onPreferenceClick(Preference preference) 
	{
		Log.i(LOG_TAG,"onPreferenceClick key ="+preference.getKey());
		
		if(preference.getKey().contentEquals("General"))
		{
		    Intent genSettingsActivity = new Intent(this, GeneralSettingsPref.class);
		    genSettingsActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    startActivity(genSettingsActivity);								    
		}
		
		if(preference.getKey().contentEquals("SIP"))
		{
		    Intent sipSettingsActivity = new Intent(this, SipSettingsPref.class);
		    sipSettingsActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    startActivity(sipSettingsActivity);								    
		}
		
		if(preference.getKey().contentEquals("H.323"))
		{
		    Intent h323SettingsActivity = new Intent(this, H323SettingsPref.class);
		    h323SettingsActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    startActivity(h323SettingsActivity);								    
		}
		
		if(preference.getKey().contentEquals("Video"))
		{
		    Intent videoSettingsActivity = new Intent(this, VideoSettingsPref.class);
		    videoSettingsActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    startActivity(videoSettingsActivity);								    
		}

		if(preference.getKey().contentEquals("Audio"))
		{
		    Intent audioSettingsActivity = new Intent(this, AudioSettingsPref.class);
		    audioSettingsActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    startActivity(audioSettingsActivity);								    
		}
		
		if(preference.getKey().contentEquals("NAT"))
		{
		    Intent natSettingsActivity = new Intent(this, NatSettingsPref.class);
		    natSettingsActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    startActivity(natSettingsActivity);								    
		}
		
		if(preference.getKey().contentEquals("ASF"))
		{
		    Intent asfSettingsActivity = new Intent(this, AsfSettingsPref.class);
		    asfSettingsActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    startActivity(asfSettingsActivity);								    
		}
		
		
		return true;
	}
 

}
