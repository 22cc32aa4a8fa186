/*
 * Checks the main screen end to end: the first-start dialog; the tabs, titles and refresh of a
 * loaded playlist; the kept tab; a missing or headerless file; opening from a file or an HTTP URL;
 * the playlist drawer; and search. HTTP loading is served by a JDK HttpServer on a free loopback
 * port, and refresh is started by calling the SwipeRefreshLayout's private listener through
 * reflection.
 */
package ua.com.quarirex.qsmart.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ua.com.quarirex.qsmart.iptv.activities.MainActivity;
import ua.com.quarirex.qsmart.iptv.activities.PlayListsActivity;
import ua.com.quarirex.qsmart.iptv.activities.SettingsActivity;

public class MainScreenTest extends AppTest {
    /**
     * The tab texts in display order.
     */
    private static List<String> tabs(MainActivity activity) {
        TabLayout tabs = activity.findViewById(R.id.tabs);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) names.add(tabs.getTabAt(i).getText().toString());
        return names;
    }

    private static String title(MainActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString();
    }

    @Test
    public void firstStartAsksForAPlaylistAndOkOpensTheList() {
        // With no playlist saved, the screen opens with a dialog asking for one.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The positive button opens the playlist list.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(PlayListsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPlaylistOpensWithItsTabsAndChannelsAndRefreshLoadsItAgain() throws Exception {
        String path = playlistFile(PLAYLIST);
        MainActivity activity = startMain(path);
        // The toolbar title is the playlist's path.
        assertEquals(path, title(activity));
        // Favourites and All come first, then the groups in playlist order, then No group.
        assertEquals(Arrays.asList("Favourites", "All", "News", "Sport", "No group"), tabs(activity));
        assertEquals(Arrays.asList("News One", "News Two", "Sport Live"), shownTitles(activity));

        // Appending, with no group-title, adds a channel that must appear at the end of All after
        // a refresh.
        try (FileOutputStream out = new FileOutputStream(path, true)) {
            out.write("#EXTINF:-1,Movies\nhttp://localhost/movies\n".getBytes(StandardCharsets.UTF_8));
        }
        SwipeRefreshLayout refresh = activity.findViewById(R.id.swipeRefresh);
        // Calls the listener held in the private mListener field, as a pull-to-refresh gesture
        // would; this depends on the library keeping that field name.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // Waiting for the refresh indicator to stop means the reload has finished.
        waitLoaded(activity);
        assertEquals(Arrays.asList("News One", "News Two", "Sport Live", "Movies"), shownTitles(activity));
    }

    @Test
    public void theLastTabIsKept() throws Exception {
        String path = playlistFile(PLAYLIST);
        MainActivity first = startMain(path);
        ((ViewPager) first.findViewById(R.id.TaskListPager)).setCurrentItem(3);
        // A second activity with the same playlist must reopen at index 3, the Sport tab.
        MainActivity again = startMain(path);
        assertEquals(3, ((ViewPager) again.findViewById(R.id.TaskListPager)).getCurrentItem());
        // Only Sport's one channel is on the restored tab.
        assertEquals(Collections.singletonList("Sport Live"), shownTitles(again));
    }

    @Test
    public void aMissingFileShowsTheErrorAndAFileWithoutHeaderHasNoChannels() throws Exception {
        // A path that does not exist shows an error dialog.
        startMain(temp.getRoot() + "/missing.m3u");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // Reset so that getLatestDialog returns null unless a new dialog is shown.
        ShadowDialog.reset();
        // The first line is not the #EXTM3U header, so no channels and no group tabs load, and no
        // error dialog is shown.
        MainActivity activity = startMain(playlistFile("http://localhost/a\n" + PLAYLIST));
        assertEquals(null, ShadowDialog.getLatestDialog());
        assertEquals(Arrays.asList("Favourites", "All"), tabs(activity));
        assertEquals(Collections.emptyList(), shownTitles(activity));
    }

    @Test
    public void aPlaylistHandedInAsFileOrHttpUrlOpens() throws Exception {
        String path = playlistFile(PLAYLIST);
        // A VIEW intent with a file URI opens that file, and its path becomes the title.
        MainActivity fromFile = startMain(new Intent(Intent.ACTION_VIEW, Uri.parse("file://" + path)));
        assertEquals(path, title(fromFile));
        assertEquals(5, tabs(fromFile).size());

        // Port 0 lets the system pick a free port on the loopback address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        byte[] body = PLAYLIST.getBytes(StandardCharsets.UTF_8);
        server.createContext("/list.m3u", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/list.m3u";
            MainActivity fromUrl = startMain(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            assertEquals(url, title(fromUrl));
            assertEquals(Arrays.asList("News One", "News Two", "Sport Live"), shownTitles(fromUrl));
        } finally {
            // Stops the server even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void theDrawerListsPlaylistsAndSwitchesEditsAndOpensSettings() throws Exception {
        String first = playlistFile(PLAYLIST);
        String second = playlistFile("#EXTM3U\n#EXTINF:-1,Movies\nhttp://localhost/movies\n");
        // The two paths are joined with '#' in the playlists preference.
        MainActivity activity = startMain(first + "#" + second);
        clickDrawerItem(activity, second);
        waitLoaded(activity);
        assertEquals(second, title(activity));
        // Switching playlists stores the new one as current_playlist.
        assertEquals(second, prefs().getString("current_playlist", ""));
        assertEquals(Collections.singletonList("Movies"), shownTitles(activity));

        clickDrawerItem(activity, activity.getString(R.string.edit_item));
        assertEquals(PlayListsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        clickDrawerItem(activity, activity.getString(R.string.setting_item));
        // Settings is started for a result, unlike the playlist editor.
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void searchNarrowsTheGridByTitle() throws Exception {
        MainActivity activity = startMain(playlistFile(PLAYLIST));
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.menu_search).getActionView();
        // "news" matches both News titles, so the match ignores case. Passing false changes the
        // query without submitting it.
        search.setQuery("news", false);
        assertEquals(Arrays.asList("News One", "News Two"), shownTitles(activity));
        search.setQuery("", false);
        // An empty query brings back all three channels.
        assertEquals(3, shownTitles(activity).size());
    }
}
