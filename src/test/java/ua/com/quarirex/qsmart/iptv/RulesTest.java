/*
 * Small unit checks: the character trimmers, the favourites store round trip, and how the group
 * pager adapter turns a parsed playlist into page count and titles.
 */
package ua.com.quarirex.qsmart.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;

import ua.com.quarirex.qsmart.iptv.adapters.GroupPagerAdapter;
import ua.com.quarirex.qsmart.iptv.playlist.ChannelList;
import ua.com.quarirex.qsmart.iptv.utils.FavoritesStore;
import ua.com.quarirex.qsmart.iptv.utils.StringTrimmer;

public class RulesTest extends AppTest {
    @Test
    public void trimmingStripsEachCharInTurn() {
        // Each character of the set is stripped in turn, one pass each: ' ', then '\t', then '\r',
        // then '\n' leaves "abc".
        assertEquals("abc", StringTrimmer.trimStartChars(" \t\r\nabc", " \t\r\n"));
        // Example: strip 'x' gives "yyxz", then strip 'y' gives "xz"; the later 'x' is not
        // revisited.
        assertEquals("xz", StringTrimmer.trimStartChars("xxyyxz", "xy"));
        // ' ' is tried first, but the string ends in a tab, so nothing is removed; then '\t' goes,
        // and the space before it stays.
        assertEquals("abc ", StringTrimmer.trimEndChars("abc \t", " \t"));
        assertEquals("", StringTrimmer.trimEndChars("   ", " "));
        assertEquals("", StringTrimmer.trimStartChars("", " "));
    }

    @Test
    public void favouritesAreSavedAndLoadedAndNothingSavedLoadsNull() {
        HashSet<String> favourites = new HashSet<>();
        favourites.add("News One");
        FavoritesStore.saveFavorites(prefs(), favourites);
        assertEquals(favourites, FavoritesStore.loadFavorites(prefs()));
        FavoritesStore.saveFavorites(prefs(), null);
        // Saving null stores nothing loadable, so loading gives null, not an empty set.
        assertNull(FavoritesStore.loadFavorites(prefs()));
    }

    @Test
    public void pagerTitlesAndCountFollowTheGroups() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ChannelList list = ChannelList.parseStream(new ByteArrayInputStream(PLAYLIST.getBytes(StandardCharsets.UTF_8)));
        GroupPagerAdapter adapter = new GroupPagerAdapter(activity.getSupportFragmentManager(), activity, list, new HashSet<>());
        // Five pages: Favourites and All, the playlist's two custom groups, then "No group" last.
        assertEquals(5, adapter.getCount());
        assertEquals("Favourites", adapter.getPageTitle(0));
        assertEquals("All", adapter.getPageTitle(1));
        assertEquals("Sport", adapter.getPageTitle(3));
        assertEquals("No group", adapter.getPageTitle(4));
        // A position past the end gives a null title, not an exception.
        assertNull(adapter.getPageTitle(5));
        // A null playlist and null favourites give zero pages.
        assertEquals(0, new GroupPagerAdapter(activity.getSupportFragmentManager(), activity, null, null).getCount());
    }
}
