/*
 * Hosts the settings screens: onCreate puts a SettingsFragment into content_frame. When a
 * preference screen with key "udp_proxy_pref" is opened, onPreferenceStartFragment replaces it
 * with a UdpProxySettingsFragment, calling t.addToBackStack(null) before committing. The home button
 * calls fm.popBackStack() while fm.getBackStackEntryCount() is positive and finishes the activity otherwise.
 */
package ua.com.quarirex.qsmart.iptv.activities;

import android.os.Bundle;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ua.com.quarirex.qsmart.iptv.R;
import ua.com.quarirex.qsmart.iptv.fragments.SettingsFragment;
import ua.com.quarirex.qsmart.iptv.fragments.UdpProxySettingsFragment;

public class SettingsActivity extends OverlayBaseActivity
        implements PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_settings;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated screen gets its fragments and back stack back from the saved state.
        if (savedInstanceState != null) {
            return;
        }

        // Display the fragment as the main content.
        SettingsFragment fragment = new SettingsFragment();
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        t.replace(R.id.content_frame, fragment);
        t.commit();
    }

    /**
     * This is the entry point from the Action Bar to handle navigation.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        FragmentManager fm = getSupportFragmentManager();
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // With a positive count the home press stays inside the activity; only at zero does it
            // close the screen.
            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStack();
            } else {
                finish();
            }
            return true;
        }
        // Every other item is reported handled as well, so nothing reaches the base class.
        return true;
    }

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragmentCompat caller, Preference pref) {
        // The key is null-checked first so preferences without a key are skipped; any other screen
        // is left alone.
        if (pref instanceof PreferenceScreen && pref.getKey() != null && pref.getKey().equals("udp_proxy_pref")) {
            UdpProxySettingsFragment f = new UdpProxySettingsFragment();
            FragmentTransaction t = getSupportFragmentManager().beginTransaction();
            t.replace(R.id.content_frame, f);
            t.addToBackStack(null);
            t.commit();
        }
        // Always returns false, including after the UDP proxy fragment has replaced the content.
        return false;
    }
}
