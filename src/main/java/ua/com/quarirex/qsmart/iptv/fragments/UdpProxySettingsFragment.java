/*
 * Preference screen for UDP proxy settings loaded from R.xml.settings_udpproxy. The Up/Home button
 * removes this fragment with a fragment transaction. On start, the action bar title joins the
 * settings and UDP proxy strings.
 */
package ua.com.quarirex.qsmart.iptv.fragments;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceFragmentCompat;

import ua.com.quarirex.qsmart.iptv.R;
import ua.com.quarirex.qsmart.iptv.utils.ActionBarHelper;

public class UdpProxySettingsFragment extends PreferenceFragmentCompat {

	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		addPreferencesFromResource(R.xml.settings_udpproxy);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button

            case android.R.id.home:
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                // Only this fragment is removed; the transaction adds nothing to replace it.
                ft.remove(this);
                ft.commit();
                return true;
        }
        // Other items return false so that other handlers still get them.
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        ActionBarHelper.setActionBarTitle(getActivity(), this.getString(R.string.setting_item) + " - " + this.getString(R.string.udp_proxy));
    }
}
