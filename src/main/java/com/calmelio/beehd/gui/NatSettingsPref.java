/*
 * Settings screen for NAT traversal: STUN, ICE with TURN, and the H.323 NAT mode, stored in the
 * shared "Preferences.pref" file. On creation it fills summaries, masks the two password summaries
 * and shows the STUN address that GlobalStorage resolved. Every change passes through
 * onPreferenceChange, which picks a type check by key. Accepted changes are saved and flag the
 * configuration as changed. Any key without a branch is rejected.
 */
package com.calmelio.beehd.gui;

import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.Log;

import org.jallanor.uctogether.R;

public class NatSettingsPref
    extends MyPreferenceActivity
{
	private final String LOG_TAG = this.getClass().getName();
	GlobalStorage mStorage = new GlobalStorage();
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    	PreferenceManager preferenceManager = getPreferenceManager();
    	// Set before the XML is loaded, so the preferences read and write this file instead of the
    	// default one.
    	preferenceManager.setSharedPreferencesName("Preferences.pref");
        addPreferencesFromResource(R.xml.nat_settings_pref);
        
        // a not editable preference to display the stun resolved address
        Preference resolvedAddress = findPreference("stunResolvedAddress");
        
        // init summaries and help for other preference fields
        for (int i=0; i < this.getPreferenceScreen().getPreferenceCount(); i++) {
            initSummary(this.getPreferenceScreen().getPreference(i));
        } 
        EditTextPreference stunPass = (EditTextPreference)this.findPreference("sip_stunPassword");
        // Overwrites the plain-text summary that initSummary just set with stars.
        setPasswordSummary(stunPass, stunPass.getText());
        
        EditTextPreference turnPass = (EditTextPreference)this.findPreference("sip_iceTurnServerPassword");
        setPasswordSummary(turnPass, turnPass.getText());
        
        // This key has no branch in onPreferenceChange, so any change to it is rejected.
        resolvedAddress.setSummary(mStorage.getStunResolvedAddress());
    }
    
    @Override
    public boolean onPreferenceChange(Preference p, Object newValue) {
    	boolean res = true;
    	boolean isPassword = p.getKey().contentEquals("sip_stunPassword")
    			|| p.getKey().contentEquals("sip_iceTurnServerPassword");
    	// Password values are replaced by *** in the log.
    	Log.i(LOG_TAG, "onPreferenceChange() key = " + p.getKey() + "value =" + (isPassword ? "***" : newValue));
    	// stun and/or ice
    	if (p.getKey().contentEquals("sip_useStun")) {
    		res = this.isBooleanValueOk(newValue);
    	}
    	else if (p.getKey().contentEquals("sip_stunServerAddress")) { 
    		res = this.isStringValueOk(p, newValue);
    	}
    	else if (p.getKey().contentEquals("sip_stunServerPort")) {
    		// The port must parse as an int, e.g. "3478".
    		res = this.isIntValueOk(p, newValue);
    	}
    	else if (p.getKey().contentEquals("sip_stunUsername")) { 
    		res = this.isStringValueOk(p, newValue);
    	}    
    	else if (p.getKey().contentEquals("sip_stunPassword")) {
            // isStringValueOk first sets the plain value as the summary; setPasswordSummary then
            // replaces it with stars, so this order matters.
            if (this.isStringValueOk(p, newValue) == true){ 
            	this.setPasswordSummary(p, (String)newValue);
            }
            else {
            	res = false;
            }
    	} 
    	else if (p.getKey().contentEquals("h323_natTraversalMode")) { 
    		res = this.isBooleanValueOk(newValue);
    	} 
    	else if (p.getKey().contentEquals("sip_iceEnabled")) { 
    		res = this.isBooleanValueOk(newValue);
    	}
    	else if (p.getKey().contentEquals("sip_forceIce")) { 
    		res = this.isBooleanValueOk(newValue);
    	}
    	else if (p.getKey().contentEquals("sip_useTurn")) { 
    		res = this.isBooleanValueOk(newValue);
    	}
    	else if (p.getKey().contentEquals("sip_iceTurnServerAddress")) { 
    		res = this.isStringValueOk(p, newValue);
    	}
    	else if (p.getKey().contentEquals("sip_iceTurnServerUserName")) { 
    		res = this.isStringValueOk(p, newValue);
    	}
    	else if (p.getKey().contentEquals("sip_iceTurnServerPassword")) {
            if (this.isStringValueOk(p, newValue) == true){ 
            	this.setPasswordSummary(p, (String)newValue);
            }
            else {
            	res = false;
            }

    	} 
   		else 
   		{
    		// Any key not listed above is refused, so it is not saved.
    		res = false;
    	}
		return res;
    }
}
