/*
 * Tests that extend this class save a playlist path in the default preferences, build MainActivity
 * with Robolectric, and then poll until the swipe refresh indicator stops, running the main looper
 * between checks. Views in these tests are measured and laid out by hand so that the RecyclerView
 * creates rows, which the helpers then read by title or search for by text. Drawer clicks reach
 * the drawer's list through reflection on the activity's private "drawer" field.
 */
package ua.com.quarirex.qsmart.iptv;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mikepenz.materialdrawer.Drawer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import ua.com.quarirex.qsmart.iptv.activities.MainActivity;
import ua.com.quarirex.qsmart.iptv.fragments.ChannelsFragment;

/**
 * Helpers the tests share: playlists written to files, the main screen started and loaded, and
 * what its open tab shows.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Three channels in two groups, News and Sport. Only the first has a tvg-name, and the last
     * uses a udp URL.
     */
    protected static final String PLAYLIST = "#EXTM3U\n"
            + "#EXTINF:-1 tvg-name=\"News One\" group-title=\"News\",News One\nhttp://localhost/news1\n"
            + "#EXTINF:-1 group-title=\"News\",News Two\nhttp://localhost/news2\n"
            + "#EXTINF:-1 group-title=\"Sport\",Sport Live\nudp://@239.0.0.1:1234\n";

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Material's SnackbarManager is one per process, and a screen from an earlier test keeps its
     * snackbar there. A new snackbar then waits behind that one's dismissal, held only weakly, and a
     * garbage collection meanwhile loses it. Each test gets a fresh manager, as a new process does.
     */
    @Before
    public void freshSnackbarManager() throws Exception {
        // Clears the static singleton field found by its declared name; this depends on the
        // library keeping that field name.
        Field manager = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
        manager.setAccessible(true);
        manager.set(null, null);
    }

    protected static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    protected String playlistFile(String content) throws IOException {
        // The TemporaryFolder rule deletes the file after each test.
        File file = temp.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
        return file.getPath();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void waitUntil(BooleanSupplier done) {
        // Fails after 15 seconds. Each round first runs the queued main-looper tasks, then checks,
        // then sleeps 20 ms so that background work can post its result.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Saves the playlist as the only one and starts the main screen with it loaded. */
    protected static MainActivity startMain(String playlist) {
        // commit writes synchronously, so the activity built next already reads the new value.
        // Several paths can be joined with '#'.
        prefs().edit().putString("playlists", playlist).commit();
        return startMain(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    protected static MainActivity startMain(Intent intent) {
        // setup takes the activity through create, start and resume before the load is awaited.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitLoaded(activity);
        return activity;
    }

    protected static void waitLoaded(MainActivity activity) {
        SwipeRefreshLayout refresh = activity.findViewById(R.id.swipeRefresh);
        // The refresh indicator turning off marks the end of the playlist load.
        waitUntil(() -> !refresh.isRefreshing());
    }

    protected static ChannelsFragment openTab(MainActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // The pager marks only its current page's fragment as menu-visible, which picks out
            // the tab on screen.
            if (fragment instanceof ChannelsFragment && fragment.isMenuVisible()) {
                return (ChannelsFragment) fragment;
            }
        }
        throw new AssertionError("no open tab");
    }

    /** Measures and lays the view out at the given size, as a window would. */
    protected static void layOut(View view, int width, int height) {
        // EXACTLY specs force the given size. A RecyclerView creates rows only for the visible
        // area, so the height limits how many rows exist.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    /** The titles the open tab's grid shows. */
    protected static List<String> shownTitles(MainActivity activity) {
        RecyclerView grid = openTab(activity).getView().findViewById(R.id.gridview);
        layOut(grid, 1000, 2000);
        // Ending animations drops rows that are still animating out, so removed channels are not
        // counted.
        grid.getItemAnimator().endAnimations();
        List<String> titles = new ArrayList<>();
        // Child order is the on-screen order.
        for (int i = 0; i < grid.getChildCount(); i++) {
            titles.add(((TextView) grid.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    protected static View childWithText(View view, CharSequence text) {
        // Searches depth first and returns the first TextView whose text matches exactly, or null.
        if (view instanceof TextView && text.toString().equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = childWithText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    protected static void clickDrawerItem(MainActivity activity, String name) throws Exception {
        Field field = MainActivity.class.getDeclaredField("drawer");
        field.setAccessible(true);
        RecyclerView list = ((Drawer) field.get(activity)).getRecyclerView();
        layOut(list, 600, 3000);
        // The match is the title TextView. The walk climbs to the list's direct child, which is
        // the row that takes the click.
        View item = childWithText(list, name);
        while (item.getParent() != list) item = (View) item.getParent();
        item.performClick();
    }
}
