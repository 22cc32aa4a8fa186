/*
 * Binding the first channel's row shows a non-letter drawable while its logo loads. When the logo
 * URL cannot be loaded, the drawable becomes a letter tile and a cache entry is kept under the
 * logo URL. A second bind then gets the tile at once, with no wait.
 */
package ua.com.quarirex.qsmart.iptv;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;

import org.junit.Test;

import ua.com.quarirex.qsmart.iptv.activities.MainActivity;
import ua.com.quarirex.qsmart.iptv.adapters.ChannelAdapter;
import ua.com.quarirex.qsmart.iptv.common.cache.CacheManager;
import ua.com.quarirex.qsmart.iptv.common.cache.CacheUtils;

public class LogoTest extends AppTest {
    @Test
    public void aLogoThatCannotLoadGivesTheLetterTileAndIsNotAskedForAgain() throws Exception {
        MainActivity activity = startMain(playlistFile(PLAYLIST));
        // The cache key the test expects for the first channel, whose tvg-name is News One.
        String logo = "http://iptv.example/smarttv/api/logos/news%20one";
        // Clearing the cache ensures that no entry from an earlier test gives the tile before the
        // load is even tried.
        CacheManager.getInstance().clear();
        ChannelAdapter adapter = openTab(activity).getAdapter();
        RecyclerView grid = openTab(activity).getView().findViewById(R.id.gridview);

        // Binds position 0, News One, into a holder built by hand, outside the grid's layout.
        ChannelAdapter.ChannelViewHolder first = adapter.createViewHolder(grid, 0);
        adapter.bindViewHolder(first, 0);
        assertFalse(first.icon.getDrawable() instanceof TextDrawable);
        // Waits, up to the 15-second limit, for the failed load to swap in the tile.
        waitUntil(() -> first.icon.getDrawable() instanceof TextDrawable);
        assertTrue(CacheUtils.hasEntry(logo, CacheManager.getInstance()));

        ChannelAdapter.ChannelViewHolder next = adapter.createViewHolder(grid, 0);
        adapter.bindViewHolder(next, 0);
        // There is no waiting here: the cached entry alone makes the first drawable a tile.
        assertTrue(next.icon.getDrawable() instanceof TextDrawable);
    }
}
