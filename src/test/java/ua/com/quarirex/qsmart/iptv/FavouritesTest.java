/*
 * Long-pressing a channel opens a popup whose first entry adds it to or removes it from the
 * favourites. The helper returns that entry's text so the test can check which action was offered.
 * The test then checks the favourites page at pager index 0 and that a new activity with the same
 * playlist still shows the stored favourite.
 */
package ua.com.quarirex.qsmart.iptv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import ua.com.quarirex.qsmart.iptv.activities.MainActivity;

public class FavouritesTest extends AppTest {
    /** Long-presses the channel in the open tab and picks the popup's only entry. */
    private static String longPressAndPick(MainActivity activity, String title) {
        // Called only to lay the grid out so that its rows exist.
        shownTitles(activity);
        RecyclerView grid = openTab(activity).getView().findViewById(R.id.gridview);
        ((android.view.View) childWithText(grid, title).getParent()).performLongClick();
        // Robolectric records the most recent popup shown in the application.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView entries = findList(popup.getContentView());
        String entry = entries.getAdapter().getItem(0).toString();
        // Clicking entry 0 performs the offered action, and idle runs the resulting updates.
        entries.performItemClick(null, 0, 0);
        idle();
        return entry;
    }

    private static ListView findList(android.view.View view) {
        if (view instanceof ListView) return (ListView) view;
        android.view.ViewGroup group = (android.view.ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            ListView found = findList(group.getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void longPressAddsAndRemovesFavouritesKeptAcrossRestarts() throws Exception {
        String path = playlistFile(PLAYLIST);
        MainActivity activity = startMain(path);
        ViewPager pager = activity.findViewById(R.id.TaskListPager);
        assertEquals("Add to favourites", longPressAndPick(activity, "News Two"));
        // Page 0 is the Favourites tab.
        pager.setCurrentItem(0);
        idle();
        assertEquals(Collections.singletonList("News Two"), shownTitles(activity));

        // A new activity reads the favourites stored by the first one.
        MainActivity restarted = startMain(path);
        ((ViewPager) restarted.findViewById(R.id.TaskListPager)).setCurrentItem(0);
        idle();
        assertEquals(Collections.singletonList("News Two"), shownTitles(restarted));
        assertEquals("Remove from favourites", longPressAndPick(restarted, "News Two"));
        // After removal the favourites page is empty.
        assertEquals(Collections.emptyList(), shownTitles(restarted));
    }
}
