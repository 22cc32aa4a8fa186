/*
 * Settings screen loaded from R.xml.settings, where list and text entries show their current value
 * as their summary. setPreferenceScreen fills the summaries when the screen is installed. It also
 * wires the clear-cache entry, which empties the app cache and the image loader's memory and disk
 * caches. The purchase entry is removed for premium users; otherwise it sends a broadcast with
 * action 3. Changes are tracked only between onResume and onPause; a theme change restarts the
 * activity.
 */
package ua.com.quarirex.qsmart.iptv.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import com.nostra13.universalimageloader.core.ImageLoader;

import ua.com.quarirex.qsmart.iptv.R;
import ua.com.quarirex.qsmart.iptv.common.BillingManager;
import ua.com.quarirex.qsmart.iptv.common.cache.CacheManager;
import ua.com.quarirex.qsmart.iptv.utils.ActionBarHelper;

/*
 * Fragment for settings
 */

public class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Recurses into categories depth-first. A non-category group such as a nested screen only gets
     * updateSummary, which leaves it unchanged.
     */
    private void updateSummaries(Preference p) {
        if (p instanceof PreferenceCategory) {
            PreferenceCategory cat = (PreferenceCategory) p;

            for (int i = 0; i < cat.getPreferenceCount(); i++) {
                updateSummaries(cat.getPreference(i));
            }
        } else {
            updateSummary(p);
        }
    }

    private void updateSummary(Preference p) {
        if (p instanceof ListPreference) {
            // Shows the entry label, not the stored value; types other than list and text keep
            // their summary.
            p.setSummary(((ListPreference) p).getEntry());
        }

        if (p instanceof EditTextPreference) {
            p.setSummary(((EditTextPreference) p).getText());
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.settings);
    }

    @Override
    public void setPreferenceScreen(PreferenceScreen pScreen) {
        super.setPreferenceScreen(pScreen);

        // Only top-level children are iterated here; categories are expanded by updateSummaries.
        for (int i = 0; i < pScreen.getPreferenceCount(); i++) {
            updateSummaries(pScreen.getPreference(i));
        }

        final Preference btnClearCache = findPreference("clear_cache");
        btnClearCache.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                CacheManager.getInstance().clear();
                ImageLoader.getInstance().getMemoryCache().clear();
                ImageLoader.getInstance().getDiskCache().clear();
                // Returning false lets the default click handling run as well.
                return false;
            }
        });

        final Preference btnPurchase = findPreference("purchase");
        if (BillingManager.isPremium) {
            pScreen.removePreference(btnPurchase);
        } else {
            btnPurchase.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent serviceIntent = new Intent("ua.com.quarirex.qsmart.iptv");

                    try {
                        serviceIntent.putExtra("action", 3);
                        // Any exception from sending is printed and swallowed, so the click never
                        // fails.
                        getActivity().sendBroadcast(serviceIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        // Unregister the listener
        super.onPause();

        // Unregistered while paused, so changes made elsewhere in that time do not update
        // summaries here.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set up a listener whenever a key changes
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // For a key with no preference on this screen, findPreference gives null, and
        // updateSummary does nothing.
        updateSummary(findPreference(key));

        if (key.equals("theme")) {
            // Result 1 is returned to the caller; the same activity class is then started again so
            // the new theme applies.
            getActivity().setResult(1);
            getActivity().finish();
            getActivity().startActivity(new Intent(getActivity(), getActivity().getClass()));
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        ActionBarHelper.setActionBarTitle(getActivity(), this.getString(R.string.setting_item));
    }
}
