/*
 * Polls the main looper until the swipe-refresh spinner stops, or for at most 30 seconds, then
 * runs one more settle-and-idle step. After that it prints the toolbar title, the tab names with
 * the selected one in brackets, and the titles laid out in the pager page now on screen. Last, it
 * draws the whole decor view into a bitmap and saves it as a PNG.
 */
package ua.com.quarirex.qsmart.iptv;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import ua.com.quarirex.qsmart.iptv.activities.MainActivity;

/**
 * The app's start: Robolectric hosts MainActivity, started through the manifest with a playlist
 * handed in as a VIEW intent's data (-Dplaylist=a file path or URL), as another app would. Once the
 * playlist has loaded it prints what the screen shows and writes it to -Dscreen (a PNG).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        String playlist = System.getProperty("playlist", "");
        // Any value containing "://" is taken as a URI. Anything else is a file path made
        // absolute; an empty property gives the working directory.
        Uri data = playlist.contains("://") ? Uri.parse(playlist) : Uri.fromFile(new File(playlist).getAbsoluteFile());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, data)).setup().get();
        SwipeRefreshLayout refresh = activity.findViewById(R.id.swipeRefresh);
        // Runs queued main-thread work, then stops once refreshing ends; every 50 ms it checks
        // again. After 30 s it simply moves on without failing.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!refresh.isRefreshing()) break;
        }
        // A last pause and idle let work posted after refreshing stopped run before the screen is
        // read.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();

        View screen = activity.getWindow().getDecorView();
        System.out.println("Title: " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        TabLayout tabs = activity.findViewById(R.id.tabs);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Example: tabs "All" and "News" with News selected print "Tabs: All [News]".
            names.append(i == tabs.getSelectedTabPosition() ? " [" : " ").append(tabs.getTabAt(i).getText())
                    .append(i == tabs.getSelectedTabPosition() ? "]" : "");
        }
        System.out.println("Tabs:" + names);
        ViewPager pager = activity.findViewById(R.id.TaskListPager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // Only the page whose left edge matches the pager's scroll position is on screen; the
            // pages kept beside it are skipped.
            if (page.getLeft() - pager.getScrollX() != 0) continue;
            RecyclerView grid = page.findViewById(R.id.gridview);
            System.out.println("Channels:");
            // Only the grid's attached children are printed, so this lists the rows laid out, not
            // the whole group.
            for (int j = 0; j < grid.getChildCount(); j++) {
                System.out.println("  " + ((TextView) grid.getChildAt(j).findViewById(R.id.title)).getText());
            }
        }
        // Bitmap.createBitmap throws if the decor view has zero width or height, so the view must
        // have been laid out.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The default path is relative to the working directory.
        File png = new File(System.getProperty("screen", "target/screen.png")).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png);
    }
}
