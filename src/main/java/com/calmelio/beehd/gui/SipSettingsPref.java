/*
 * Settings screen for SIP account, registrar, proxy and transport options, stored in
 * "Preferences.pref". On creation it fills summaries and masks the password summary. Each change
 * is then checked by a per-key type test from MyPreferenceActivity. Keys without a branch are
 * rejected because res starts false.
 */
package com.calmelio.beehd.gui;

import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.Log;

import org.jallanor.uctogether.R;

public class SipSettingsPref
    extends MyPreferenceActivity
{
	private final String LOG_TAG = this.getClass().getName();
	GlobalStorage mStorage = new GlobalStorage();
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    	PreferenceManager preferenceManager = getPreferenceManager();
    	// Must come before the XML is loaded so the preferences bind to this shared file.
    	preferenceManager.setSharedPreferencesName("Preferences.pref");
        addPreferencesFromResource(R.xml.sip_settings_pref);
        
        // init summaries and help for other preference fields
        for (int i=0; i < this.getPreferenceScreen().getPreferenceCount(); i++) {
            initSummary(this.getPreferenceScreen().getPreference(i));
        } 
        
        EditTextPreference pass = (EditTextPreference)this.findPreference("sip_password");
        // Replaces the plain summary that initSummary just set with one star per character.
        setPasswordSummary(pass, pass.getText());
    }

    @Override
    public boolean onPreferenceChange(Preference p, Object newValue) {
    	boolean res = false;
    	boolean isPassword = p.getKey().contentEquals("sip_password");
    	// The password value is logged as *** instead of its text.
    	Log.i(LOG_TAG, "onPreferenceChange() key=" + p.getKey() + " value=" + (isPassword ? "***" : newValue));
    	if (p.getKey().contentEquals("sip_username")) {
    		res = this.isStringValueOk(p, newValue);
    	}
    	else if (p.getKey().contentEquals("sip_usernameAuth")) {
    		res = this.isStringValueOk(p, newValue);
    	}
    	else if (p.getKey().contentEquals("sip_password")) {
            // The string check writes the plain password as the summary; setPasswordSummary runs
            // after it to hide it again.
            if (this.isStringValueOk(p, newValue) == true) {
            	this.setPasswordSummary(p, (String)newValue);
                res = true;
            }
            else {
            	res = false;
            }
    	}
    	else if (p.getKey().contentEquals("sip_transportType")) {
    		// The summary becomes the label of the chosen entry rather than the stored value.
    		res = this.isListValueOk(p, newValue);
    	}
    	else if (p.getKey().contentEquals("sip_sessionTimerExpires")) {
    		res = this.isStringValueOk(p, newValue);
    	}
    	else if (p.getKey().contentEquals("sip_useRegistrar")) {
    		res = this.isBooleanValueOk(newValue);
    	}
    	else if (p.getKey().contentEquals("sip_registrarIpDomain")) {
    		res = this.isStringValueOk(p, newValue);
    	}
    	else if (p.getKey().contentEquals("sip_registrarPort")) {
    		// Rejects ports that do not parse as an int, e.g. "50x".
    		res = this.isIntValueOk(p, newValue);
    	}        
    	else if (p.getKey().contentEquals("sip_useOutboundProxy")) {
    		res = this.isBooleanValueOk(newValue);
    	}        
    	else if (p.getKey().contentEquals("sip_outboundProxyAddress")) {
    		res = this.isStringValueOk(p, newValue);
    	}        
    	else if (p.getKey().contentEquals("sip_outboundProxyPort")) {
    		res = this.isIntValueOk(p, newValue);
    	}
	    return res;

    }
}
