/*
 * Shows the H.323 settings, which are kept in the "Preferences.pref" shared preferences, and
 * checks each change by key. onCreate sets the summaries with the shared initSummary helper. It
 * then sets the password summary through setPasswordSummary, as does every accepted password
 * change.
 */
package com.calmelio.beehd.gui;

import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.util.Log;

import org.jallanor.uctogether.R;

public class H323SettingsPref extends MyPreferenceActivity  
{
    private final String LOG_TAG = this.getClass().getName();

    GlobalStorage mStorage = new GlobalStorage();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getPreferenceManager().setSharedPreferencesName("Preferences.pref");
        addPreferencesFromResource(R.xml.h323_settings_pref);

        // init summary manually
        for(int i = 0; i < getPreferenceScreen().getPreferenceCount(); i++)
        {
            initSummary(getPreferenceScreen().getPreference(i));
        }

        // This runs after the loop, so for the password key setPasswordSummary is the last call to
        // set the summary.
        EditTextPreference ep = (EditTextPreference) findPreference("h323_password");
        setPasswordSummary(ep, ep.getText());
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
        boolean returnValue = false;

        // The password value is masked as "***" in the log; every other value is logged as is.
        Log.i(LOG_TAG, "onPreferenceChange() key = " + preference.getKey() + "value =" + (preference.getKey().contentEquals("h323_password") ? "***" : value));

        if (preference.getKey().contentEquals("h323_username"))
            returnValue = isStringValueOk(preference, value);
        else if (preference.getKey().contentEquals("h323_usernameAuth"))
        	returnValue = isStringValueOk(preference, value);
        else if (preference.getKey().contentEquals("h323_password"))
        {
        	// The password summary is refreshed only when the value passes the check; a failing
        	// value keeps the old summary and returns false.
        	if (isStringValueOk(preference, value))
            {
        		setPasswordSummary(preference, (String)value);
        		returnValue = true;
            }
        }
        else if (preference.getKey().contentEquals("h323_e164PhoneNumber"))
            returnValue = isStringValueOk(preference, value);
        else if (preference.getKey().contentEquals("h323_localSignalingPort"))
            returnValue = isIntValueOk(preference, value);
        else if (preference.getKey().contentEquals("h323_useGK"))
        	returnValue = isBooleanValueOk(value);
        else if (preference.getKey().contentEquals("h323_gatekeeperIpAddress"))
            returnValue = isStringValueOk(preference, value);
        else if (preference.getKey().contentEquals("h323_gatekeeperPort"))
            returnValue = isIntValueOk(preference, value);
            
        // Keys not listed above fall through with the initial false.
        return returnValue;
    }
}
