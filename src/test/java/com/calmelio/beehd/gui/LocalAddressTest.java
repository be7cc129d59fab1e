package com.calmelio.beehd.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.calmelio.beehd.utils.NetworkUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalAddressTest {

    @Before
    public void preferences() {
        // GlobalStorage reads the preference through this static field, so it must be set before
        // any check below.
        GlobalStorage.mPrefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("Preferences.pref", Context.MODE_PRIVATE);
    }

    private void choose(String address) {
        // commit rather than apply, so the very next GlobalStorage call sees the new value.
        GlobalStorage.mPrefs.edit().putString(GlobalStorage.PREF_LOCAL_IP_ADDRESS, address).commit();
    }

    @Test
    public void predefinedAddressIsUsedOnlyWhileTheMachineHasIt() {
        String own = NetworkUtils.getFirstRealIpAddress();
        // Fails with the returned text as its message if it contains "cannot", which the test
        // takes to mean no usable address.
        assertFalse(own, own.contains("cannot"));

        choose(own);
        assertTrue(GlobalStorage.isPredefinedAddressAvailable());
        assertEquals(own, GlobalStorage.getLocalIpAddressForConfigureEngine());

        // An address this machine does not have, so the predefined choice is rejected.
        choose("203.0.113.77");
        assertFalse(GlobalStorage.isPredefinedAddressAvailable());
        assertEquals("0.0.0.0", GlobalStorage.getLocalIpAddressForConfigureEngine());

        // The wildcard counts as unavailable even though it equals the fallback value.
        choose("0.0.0.0");
        assertFalse(GlobalStorage.isPredefinedAddressAvailable());
        assertEquals("0.0.0.0", GlobalStorage.getLocalIpAddressForConfigureEngine());
    }
}
