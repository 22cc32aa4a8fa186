/*
 * Opens the settings screen and checks list summaries, the restart on a theme change, navigation
 * into the UDP proxy screen and back with Home, and the clear-cache entry. open() builds a fresh
 * activity, keeps it in the field for later checks and returns the fragment in content_frame.
 */
package ua.com.quarirex.qsmart.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;

import androidx.fragment.app.FragmentManager;
import androidx.preference.ListPreference;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import ua.com.quarirex.qsmart.iptv.activities.SettingsActivity;
import ua.com.quarirex.qsmart.iptv.common.cache.CacheManager;
import ua.com.quarirex.qsmart.iptv.common.cache.CacheUtils;
import ua.com.quarirex.qsmart.iptv.fragments.SettingsFragment;
import ua.com.quarirex.qsmart.iptv.fragments.UdpProxySettingsFragment;

public class SettingsTest extends AppTest {
    private SettingsActivity activity;

    private SettingsFragment open() {
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        return (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void summariesShowValuesAndAThemeChangeRestartsTheScreen() {
        SettingsFragment settings = open();
        // The summary shows the chosen entry's label, not its stored value.
        assertEquals("Dark", settings.findPreference("theme").getSummary());
        ((ListPreference) settings.findPreference("layout_orientation")).setValue("2");
        // Setting value "2" shows the label "Horizontal".
        assertEquals("Horizontal", settings.findPreference("layout_orientation").getSummary());

        ((ListPreference) settings.findPreference("theme")).setValue("1");
        assertTrue(activity.isFinishing());
        assertEquals(1, shadowOf(activity).getResultCode());
        // Changing the theme finishes this activity with result code 1 and starts a new settings
        // activity, restarting the screen.
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theUdpProxyScreenOpensAndHomeReturns() {
        SettingsFragment settings = open();
        FragmentManager fragments = activity.getSupportFragmentManager();
        settings.findPreference("udp_proxy_pref").performClick();
        // The fragment swap is posted, so idle() must run before the check.
        idle();
        assertTrue(fragments.findFragmentById(R.id.content_frame) instanceof UdpProxySettingsFragment);
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        idle();
        assertTrue(fragments.findFragmentById(R.id.content_frame) instanceof SettingsFragment);
        // The first Home press only returns to the main settings fragment.
        assertFalse(activity.isFinishing());
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        // With nothing left to go back to, Home finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void clearCacheEmptiesTheCaches() throws Exception {
        SettingsFragment settings = open();
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // Fills three caches: an empty entry in CacheManager, a bitmap in the image loader's
        // memory cache, and one on its disk.
        CacheUtils.putEmpty("http://localhost/logo.png", CacheManager.getInstance());
        ImageLoader.getInstance().getMemoryCache().put("logo", bitmap);
        ImageLoader.getInstance().getDiskCache().save("http://localhost/logo.png", bitmap);
        assertTrue(ImageLoader.getInstance().getDiskCache().get("http://localhost/logo.png").exists());

        settings.findPreference("clear_cache").performClick();
        // No idle() after the click, so all three caches are emptied by the time the click
        // returns.
        assertFalse(CacheUtils.hasEntry("http://localhost/logo.png", CacheManager.getInstance()));
        assertTrue(ImageLoader.getInstance().getMemoryCache().keys().isEmpty());
        assertFalse(ImageLoader.getInstance().getDiskCache().get("http://localhost/logo.png").exists());
    }
}
