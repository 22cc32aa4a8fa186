/*
 * Checks the unpaid and paid states. The paid state is produced by putting a product id into the
 * static "owned" set of BillingProcessor, which owned() reaches through reflection. Unpaid shows
 * the ad view, the "purchase" preference and the remove-ads drawer item. Paid hides the ad view,
 * drops the preference and the drawer item, and keeps the settings item. Both the set and
 * BillingManager.isPremium are static, so forgetPurchase clears them after each test; otherwise
 * one test's purchase would leak into the next.
 */
package ua.com.quarirex.qsmart.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.anjlab.android.iab.v3.BillingProcessor;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.Set;

import ua.com.quarirex.qsmart.iptv.activities.MainActivity;
import ua.com.quarirex.qsmart.iptv.activities.SettingsActivity;
import ua.com.quarirex.qsmart.iptv.common.BillingManager;
import ua.com.quarirex.qsmart.iptv.fragments.SettingsFragment;

public class PremiumTest extends AppTest {
    @SuppressWarnings("unchecked")
    private static Set<String> owned() throws Exception {
        Field field = BillingProcessor.class.getDeclaredField("owned");
        field.setAccessible(true);
        // The field is static, hence get(null).
        return (Set<String>) field.get(null);
    }

    @After
    public void forgetPurchase() throws Exception {
        owned().clear();
        BillingManager.isPremium = false;
    }

    private static boolean purchaseEntryShown() {
        // A fresh settings screen is built each time, so the preference list reflects the premium
        // state at this moment.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        return ((SettingsFragment) settings.getSupportFragmentManager().findFragmentById(R.id.content_frame))
                .findPreference("purchase") != null;
    }

    @Test
    public void unpaidShowsAdsAndPurchaseEntriesAndAPurchaseEndsUnpaid() throws Exception {
        MainActivity activity = startMain(playlistFile(PLAYLIST));
        assertFalse(BillingManager.isPremium);
        assertEquals(View.VISIBLE, openTab(activity).getView().findViewById(R.id.adView).getVisibility());
        assertTrue(purchaseEntryShown());
        // Starting a purchase from the drawer does not by itself make the app premium; isPremium
        // is still false after idling.
        clickDrawerItem(activity, activity.getString(R.string.remove_adv));
        idle();
        assertFalse(BillingManager.isPremium);
    }

    @Test
    public void aMarkedPurchaseRemovesAdsAndPurchaseEntries() throws Exception {
        // Must be added before the main screen starts, because isPremium is already true right
        // after startMain.
        owned().add("premium_year");
        MainActivity activity = startMain(playlistFile(PLAYLIST));
        assertTrue(BillingManager.isPremium);
        assertEquals(View.GONE, openTab(activity).getView().findViewById(R.id.adView).getVisibility());
        assertFalse(purchaseEntryShown());
        assertNotNull(childWithText(activity.getWindow().getDecorView(), activity.getString(R.string.setting_item)));
        assertNull(childWithText(activity.getWindow().getDecorView(), activity.getString(R.string.remove_adv)));
    }
}
