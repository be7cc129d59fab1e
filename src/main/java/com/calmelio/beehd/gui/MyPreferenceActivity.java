/*
 * Holds shared validation and summary helpers for settings screens. Each check returns true to
 * accept a new value, shows it as the summary where it applies, and sets the static
 * GlobalStorage.bConfigurationChanged flag. A failed type cast logs an error and rejects the
 * value. initSummary and updatePrefSummary fill summaries from stored values and register this
 * activity as the change listener. The base onPreferenceChange rejects every change, so subclasses
 * must accept keys themselves.
 */
package com.calmelio.beehd.gui;

import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.util.Log;

import java.util.Arrays;

public class MyPreferenceActivity
    extends PreferenceActivity
    implements Preference.OnPreferenceChangeListener
{
	private final String LOG_TAG = this.getClass().getName();
	GlobalStorage mStorage = new GlobalStorage();
	
	/**
	 * The cast throws for a non-Boolean value, while a null value passes it; the summary is left
	 * unchanged.
	 */
	protected boolean isBooleanValueOk(Object newValue)
	{
		boolean res = true;
		
		try {
			Boolean testValue = (Boolean)newValue;
		}
		catch(Exception e) {
			Log.e(LOG_TAG, "onPreferenceChange() not a boolean value");
			return false;
		}
		
		GlobalStorage.bConfigurationChanged = true;
		return res;
	}
	
	/**
	 * Accepts strings that Integer.parseInt reads, e.g. "5060"; "50a" or a number outside the int
	 * range is rejected.
	 */
	protected boolean isIntValueOk(Preference p, Object newValue) {
		try {
			Integer.parseInt((String)newValue);
		}
		catch(Exception e) {
			Log.e(LOG_TAG, "onPreferenceChange() not an integer value");
			return false;
		}
		
		p.setSummary((String)newValue);
		GlobalStorage.bConfigurationChanged = true;
		return true;
	}
	
	protected boolean isStringValueOk(Preference p, Object newValue) {
		boolean res = true;
		
		try {
			String testValue = (String)newValue;
		}
		catch(Exception e) {
			Log.e(LOG_TAG, "onPreferenceChange() not a string value");
			return false;
		}

		p.setSummary((String)newValue);
		GlobalStorage.bConfigurationChanged = true;
		return res;
	}
	
	protected boolean isListValueOk(Preference p, Object newValue)
	{
    	boolean res = true;
		
		try {
			String testValue = (String)newValue;
		}
		catch(Exception e) {
			Log.e(LOG_TAG, "onPreferenceChange() not a list value");
			return false;
		}

		// The value is set before getEntry is read, so the summary shows the label of the new
		// choice and not the old one.
		ListPreference listPref = (ListPreference)p;
		listPref.setValue((String)newValue);
		p.setSummary(listPref.getEntry());
		GlobalStorage.bConfigurationChanged = true;
		return res;
	}

	/**
	 * Recurses through categories so every leaf preference gets a summary and the listener.
	 */
	protected void initSummary(Preference p){
        if (p instanceof PreferenceCategory) {
            PreferenceCategory pCat = (PreferenceCategory) p;
            for (int i = 0; i < pCat.getPreferenceCount(); i++) {
            	initSummary(pCat.getPreference(i));
            }
        }
        else {
        	updatePrefSummary(p);
        }
    }

    protected void updatePrefSummary(Preference p){
    	
        if (p instanceof ListPreference) {
        	ListPreference listPref = (ListPreference)p; 
        	p.setSummary(listPref.getEntry());
        }
        // AudioSysDelayDialog instances are cast to EditTextPreference as well, so they must be
        // one.
        if(p instanceof EditTextPreference || p instanceof AudioSysDelayDialog) {
        	EditTextPreference editTextPref = (EditTextPreference)p;
        	p.setSummary(editTextPref.getText());
        }
        
        p.setOnPreferenceChangeListener(this);
    }
    
    /**
     * Shows one star per character, e.g. "abc" becomes "***"; pw must not be null, since length()
     * is called on it.
     */
    protected void setPasswordSummary(Preference p, String pw){
    	int len = pw.length();
    	char[] stars = new char[len];
    	Arrays.fill(stars, '*');
    	p.setSummary(new String(stars));
    }

	public boolean onPreferenceChange(Preference preference, Object newValue)
	{
		return false;
	}
	
}
