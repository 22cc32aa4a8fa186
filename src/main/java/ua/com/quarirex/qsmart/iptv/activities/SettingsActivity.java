/*
 * Hosts the settings screens: onCreate puts a SettingsFragment into content_frame. When a
 * preference screen with key "udp_proxy_pref" is opened, onPreferenceStartFragment replaces it
 * with a UdpProxySettingsFragment, calling t.a((String) null) before committing. The home button
 * calls fm.z() while fm.o() is positive and finishes the activity otherwise.
 */
package ua.com.quarirex.qsmart.iptv.activities;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.MenuItem;

import androidx.fragment.app.j;
import androidx.fragment.app.p;

import ua.com.quarirex.qsmart.iptv.R;
import ua.com.quarirex.qsmart.iptv.fragments.SettingsFragment;
import ua.com.quarirex.qsmart.iptv.fragments.UdpProxySettingsFragment;

public class SettingsActivity extends OverlayBaseActivity
        implements PreferenceFragment.OnPreferenceStartFragmentCallback {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_settings;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Display the fragment as the main content.
        SettingsFragment fragment = new SettingsFragment();
        p t = f().b();
        t.b(R.id.content_frame, fragment);
        t.a();
    }

    /**
     * This is the entry point from the Action Bar to handle navigation.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        j fm = f();
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // With a positive count the home press stays inside the activity; only at zero does it
            // close the screen.
            if (fm.o() > 0) {
                fm.z();
            } else {
                finish();
            }
            return true;
        }
        // Every other item is reported handled as well, so nothing reaches the base class.
        return true;
    }

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragment caller, Preference pref) {
        // The key is null-checked first so preferences without a key are skipped; any other screen
        // is left alone.
        if (pref instanceof PreferenceScreen && pref.getKey() != null && pref.getKey().equals("udp_proxy_pref")) {
            UdpProxySettingsFragment f = new UdpProxySettingsFragment();
            p t = f().b();
            t.b(R.id.content_frame, f);
            t.a((String) null);
            t.a();
        }
        // Always returns false, including after the UDP proxy fragment has replaced the content.
        return false;
    }
}
