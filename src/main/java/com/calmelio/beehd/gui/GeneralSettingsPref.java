/*
 * Shows the general settings, which are kept in the "Preferences.pref" shared preferences, and
 * fills the local address list when the screen is created. onCreate names that preference file
 * before it loads the XML, builds the address choices, and then sets a summary on each top-level
 * preference. onPreferenceChange picks a check by key.
 */
package com.calmelio.beehd.gui;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.util.Log;

import com.calmelio.beehd.utils.NetworkUtils;

import java.util.ArrayList;

import org.jallanor.uctogether.R;

public class GeneralSettingsPref extends MyPreferenceActivity  {
    private final String LOG_TAG = this.getClass().getName();
    private final GlobalStorage mStorage = new GlobalStorage();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The file name must be set before addPreferencesFromResource, or the preferences would be
        // read from and written to the default file.
        getPreferenceManager().setSharedPreferencesName("Preferences.pref");
        addPreferencesFromResource(R.xml.general_settings_pref);
        initListAddresses();

        // setting initial summaries
        for(int i = 0; i < getPreferenceScreen().getPreferenceCount(); i++)
        {
            initSummary(getPreferenceScreen().getPreference(i));
        }
    }

    /**
     * The four boolean keys go to isBooleanValueOk and listAddresses to isListValueOk; any other
     * key yields false.
     */
    public boolean onPreferenceChange(Preference preference, Object value) {
        Log.i(LOG_TAG, "onPreferenceChange() key = " + preference.getKey() + "value =" +value );

        return preference.getKey().contentEquals("autoAnswer") ? isBooleanValueOk(value) :
        	preference.getKey().contentEquals("showCallInfo") ? isBooleanValueOk(value) :
            preference.getKey().contentEquals("bfcpEnabled") ? isBooleanValueOk(value) :
            preference.getKey().contentEquals("bfcpUseTcp") ? isBooleanValueOk(value) :
        	preference.getKey().contentEquals("listAddresses") ? isListValueOk(preference,value) :
        		false;
    }

    private void initListAddresses() {
    	ListPreference addresses = (ListPreference)findPreference("listAddresses");
    	ArrayList<String> names = new ArrayList<String>();
    	// The returned array holds the address values, and names is filled with interface names at
    	// the same indexes; prepareNetworkNames depends on that pairing.
    	CharSequence[] arr = NetworkUtils.getLocalIpAddresses(names);
    	prepareNetworkNames(names, arr);
		addresses.setEntries(names.toArray(new CharSequence[names.size()]));

	    addresses.setEntryValues(arr);
    	String address = GlobalStorage.getLocalIpAddressPref();
    	// If the stored address is not among the current addresses, the index is -1 and the first
    	// entry is selected.
    	int index = GetIndexForAddress(arr, address);
    	if (index < 0)
    		index = 0; // select default
	    addresses.setValueIndex(index);
    }
    
    /**
     * Returns the first exact string match, or -1 when there is none.
     */
    private int GetIndexForAddress(CharSequence[] addresses, String address)
    {
    	for (int i = 0;  i < addresses.length; i++)
    		if (address.equals(addresses[i]))
    			return i;
    	return -1;
    }

    /**
     * Replaces each interface name, in place, with its address followed by the network type string
     * in parentheses. A name starting with "wlan" gets the Wi-Fi string, and "rmnet" gets the SIM
     * string. An unrecognised name becomes the bare address.
     */
    private void prepareNetworkNames(ArrayList<String> names, CharSequence[] arr) {
		for (int i = 0; i < names.size(); i++) {
    		String name = names.get(i);
    		if (name.equals("auto"))
    			names.set(i, formatNetworkAddress(arr[i], R.string.networkTypeAuto));
    		else if (name.startsWith("wlan"))
    			names.set(i, formatNetworkAddress(arr[i], R.string.networkWifi));
    		else if (name.startsWith("rmnet"))
    			names.set(i, formatNetworkAddress(arr[i], R.string.networkSim));
    		else if (name.startsWith("tun"))
    			names.set(i, formatNetworkAddress(arr[i], R.string.networkVPN));
    		else
    			names.set(i, arr[i].toString());
    	}
	}
    
	private String formatNetworkAddress(CharSequence current, int networkTypeResId) {
		return current + " (" + getString(networkTypeResId) + ")";
	}
}
