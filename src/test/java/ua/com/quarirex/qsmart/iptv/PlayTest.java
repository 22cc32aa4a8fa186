package ua.com.quarirex.qsmart.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import ua.com.quarirex.qsmart.iptv.activities.MainActivity;
import ua.com.quarirex.qsmart.iptv.common.BillingManager;
import ua.com.quarirex.qsmart.iptv.utils.StreamLauncher;

public class PlayTest extends AppTest {
    private static Intent played(MainActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent;
    }

    private static void broadcast(MainActivity activity, int action, String url) {
        activity.sendBroadcast(new Intent("ua.com.quarirex.qsmart.iptv").putExtra("action", action).putExtra("url", url));
        idle();
    }

    @Test
    public void aChannelTappedInTheGridPlaysAndUdpGoesThroughTheProxy() throws Exception {
        MainActivity activity = startMain(playlistFile(PLAYLIST));
        shownTitles(activity);
        RecyclerView grid = openTab(activity).getView().findViewById(R.id.gridview);
        ((View) childWithText(grid, "News One").getParent()).performClick();
        Intent intent = played(activity);
        assertEquals("http://localhost/news1", intent.getDataString());
        assertEquals("video/*", intent.getType());

        prefs().edit().putBoolean("udp_proxy_use", true).putString("udp_proxy_host", "127.0.0.1")
                .putString("udp_proxy_port", "4022").commit();
        ((View) childWithText(grid, "Sport Live").getParent()).performClick();
        assertEquals("http://127.0.0.1:4022/udp/239.0.0.1:1234", played(activity).getDataString());
    }

    @Test
    public void broadcastActionsPlayStepWrapAndBringTheAppBack() throws Exception {
        MainActivity activity = startMain(playlistFile(PLAYLIST));
        // currentUrl is static and outlives other tests, so it is reset here; with no current URL,
        // ":prev" wraps to the last entry.
        StreamLauncher.currentUrl = "";
        broadcast(activity, 2, ":prev");
        assertEquals("udp://@239.0.0.1:1234", played(activity).getDataString());
        // From the last entry (the udp one), ":next" wraps to the first, news1; the next ":next"
        // gives news2.
        broadcast(activity, 2, ":next");
        assertEquals("http://localhost/news1", played(activity).getDataString());
        broadcast(activity, 2, ":next");
        assertEquals("http://localhost/news2", played(activity).getDataString());
        // A plain URL plays directly and becomes the current position, so ":prev" from news1 wraps
        // to the last entry again.
        broadcast(activity, 2, "http://localhost/news1");
        assertEquals("http://localhost/news1", played(activity).getDataString());
        broadcast(activity, 2, ":prev");
        assertEquals("udp://@239.0.0.1:1234", played(activity).getDataString());

        broadcast(activity, 1, null);
        Intent back = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // Only the CLEAR_TOP bit is checked here; other flags may be set as well.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Action 3 neither grants premium nor starts any activity.
        broadcast(activity, 3, null);
        assertFalse(BillingManager.isPremium);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
