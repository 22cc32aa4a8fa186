/*
 * Parses M3U text through ChannelList.parseStream and checks the header rule, attribute and title
 * parsing, grouping and charset handling. Group equality in FavoriteStore is checked too. parse
 * encodes the text into bytes in a chosen charset, so the parser sees the bytes alone. groups()
 * renders each group as its type, or as "type:name" for named groups, so whole group lists compare
 * as strings.
 */
package ua.com.quarirex.qsmart.iptv.playlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChannelListTest {
    private static ChannelList parse(String text, Charset charset) {
        return ChannelList.parseStream(new ByteArrayInputStream(text.getBytes(charset)));
    }

    private static ChannelList parse(String text) {
        return parse(text, StandardCharsets.UTF_8);
    }

    private static List<String> groups(ChannelList list) {
        List<String> names = new ArrayList<>();
        for (FavoriteStore group : list.getGroups()) names.add(group.type + (group.customName == null ? "" : ":" + group.customName));
        return names;
    }

    @Test
    public void theHeaderIsRequiredAndMayStartWithABom() {
        ChannelList noHeader = parse("#EXTINF:-1,One\nhttp://localhost/1\n");
        // Without the #EXTM3U header nothing is parsed, yet no error is reported.
        assertEquals(0, noHeader.getChannels().size());
        assertNull(noHeader.getError());
        // A UTF-8 byte-order mark before the header is accepted.
        assertEquals(1, parse("\uFEFF#EXTM3U\n#EXTINF:-1,One\nhttp://localhost/1\n").getChannels().size());
    }

    @Test
    public void attributesQuotedOrNotAndTheNameAfterTheFirstComma() {
        // One tvg attribute is quoted and one is not, and the title contains a comma.
        Channel channel = parse("#EXTM3U url-tvg=http://localhost/epg\n"
                + "#EXTINF:-1 tvg-name=\"Channel 1\" tvg-logo=a.png,Name, with comma \n  http://localhost/1 \n"
                + "http://localhost/2\n").getChannels().get(0);
        assertEquals("Channel 1", channel.tvgName);
        assertEquals("a.png", channel.tvgLogo);
        // The title is everything after the first comma, with the trailing space trimmed.
        assertEquals("Name, with comma", channel.title);
        // The URL line's surrounding spaces are trimmed.
        assertEquals("http://localhost/1", channel.url);
        // With a logo set, getIconOrName returns the logo.
        assertEquals("a.png", channel.getIconOrName());
    }

    @Test
    public void groupsInFirstSeenOrderReusedAndTheNoGroupTabLast() {
        ChannelList list = parse("#EXTM3U\n"
                + "#EXTINF:-1,Loose\nhttp://localhost/0\n"
                + "#EXTINF:-1 group-title=\"News\",One\nhttp://localhost/1\n"
                + "#EXTINF:-1,Still news\nhttp://localhost/2\n"
                + "#EXTINF:-1 group-title=\"Sport\",Two\nhttp://localhost/3\n"
                + "#EXTINF:-1 group-title=\"News\",Three\nhttp://localhost/4\n");
        // Fav and All come first, then custom groups in first-seen order with News reused, and
        // Empty last for the channel with no group.
        assertEquals(Arrays.asList("Fav", "All", "Custom:News", "Custom:Sport", "Empty"), groups(list));
        List<Channel> channels = list.getChannels();
        assertSame(list.getGroups().get(4), channels.get(0).group);
        // "Still news" has no group-title yet shares News, so an untagged entry takes the previous
        // entry's group.
        assertSame(channels.get(1).group, channels.get(2).group);
        assertSame(channels.get(1).group, channels.get(4).group);
        // indexOfUrl gives the channel's index in file order, or -1 when the URL is absent.
        assertEquals(3, list.indexOfUrl("http://localhost/3"));
        assertEquals(-1, list.indexOfUrl("http://localhost/none"));

        // With no group-title anywhere, there is no Empty group either; only Fav and All remain.
        assertEquals(Arrays.asList("Fav", "All"), groups(parse("#EXTM3U\n#EXTINF:-1,One\nhttp://localhost/1\n")));
    }

    @Test
    public void aWindows1251PlaylistReadsRight() {
        String names = "Перший національний канал України, Новини та спорт щодня, Культура і мистецтво";
        // The bytes are windows-1251, not UTF-8, yet they must decode to the same title.
        ChannelList list = parse("#EXTM3U\n#EXTINF:-1," + names + "\nhttp://localhost/1\n", Charset.forName("windows-1251"));
        assertEquals(names, list.getChannels().get(0).title);
    }

    @Test
    public void groupsAreEqualByTypeAndCustomGroupsByName() {
        assertTrue(new FavoriteStore(FavoriteStore.GroupType.Fav).equals(new FavoriteStore(FavoriteStore.GroupType.Fav)));
        assertFalse(new FavoriteStore(FavoriteStore.GroupType.Fav).equals(new FavoriteStore(FavoriteStore.GroupType.All)));
        assertTrue(new FavoriteStore("News").equals(new FavoriteStore("News")));
        assertFalse(new FavoriteStore("News").equals(new FavoriteStore("Sport")));
        // Two stores made with no arguments are not equal to each other.
        assertFalse(new FavoriteStore().equals(new FavoriteStore()));
        assertFalse(new FavoriteStore("News").equals(null));
        // A different type, even the matching String, is never equal.
        assertFalse(new FavoriteStore("News").equals("News"));
    }
}
