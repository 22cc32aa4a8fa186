/*
 * With the overlay permission granted through ShadowSettings, tapping a channel starts the player
 * activity and sends a SHOW intent to FlowWindow. Robolectric does not run started services, so
 * the test builds the service from that intent, finds its Window among the WindowManager's views,
 * expands it with the logo, picks a channel and presses back. Without the permission, the
 * snackbar's action opens the system overlay setting, and a stored preference keeps the snackbar
 * from showing on the next start.
 */
package ua.com.quarirex.qsmart.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import ua.com.quarirex.qsmart.iptv.activities.MainActivity;
import ua.com.quarirex.qsmart.iptv.flow.FlowWindow;
import ua.com.quarirex.qsmart.iptv.flow.standout.ui.Window;

public class FlowWindowTest extends AppTest {
    @After
    public void revokeOverlay() {
        // Revokes the permission so that later tests start without it.
        ShadowSettings.setCanDrawOverlays(false);
    }

    private static List<View> windows() {
        WindowManager manager = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.WINDOW_SERVICE);
        // The shadow lists the views added to the WindowManager, in the order they were added.
        return ((ShadowWindowManagerImpl) Shadow.extract(manager)).getViews();
    }

    private static void tapChannel(ViewGroup parent, String title) {
        RecyclerView grid = parent.findViewById(R.id.gridview);
        layOut(grid, 1000, 2000);
        ((View) childWithText(grid, title).getParent()).performClick();
        idle();
    }

    @Test
    public void playingBringsUpThePickerWhichPlaysAChosenChannelAndBackReturnsToTheApp() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity activity = startMain(playlistFile(PLAYLIST));
        tapChannel((ViewGroup) openTab(activity).getView(), "News One");
        assertEquals("http://localhost/news1", shadowOf(activity).getNextStartedActivity().getDataString());
        Intent show;
        // Other services may start before the window does, so started intents are skipped until
        // the SHOW one.
        do {
            show = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!"SHOW".equals(show.getAction()));
        assertEquals(FlowWindow.class.getName(), show.getComponent().getClassName());

        // Runs onCreate and then onStartCommand with the SHOW intent, which adds the window.
        Robolectric.buildService(FlowWindow.class, show).create().startCommand(0, 1);
        // The window just shown is the last view added.
        Window window = (Window) windows().get(windows().size() - 1);
        int icon = activity.getResources().getDimensionPixelOffset(R.dimen.flow_icon_width);
        // Collapsed, the window is only as wide as the logo; tapping the logo widens it to
        // MATCH_PARENT.
        assertEquals(icon, window.getLayoutParams().width);
        window.findViewById(R.id.FlowLogo).performClick();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, window.getLayoutParams().width);

        tapChannel(window, "News Two");
        assertEquals("http://localhost/news2", shadowOf(activity).getNextStartedActivity().getDataString());
        // Picking a channel plays it and collapses the window again.
        assertEquals(icon, window.getLayoutParams().width);

        // The key goes through Window.dispatchKeyEvent to the service's onKeyEvent. Back brings
        // MainActivity forward and closes the window.
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(windows().contains(window));
    }

    @Test
    public void withoutThePermissionTheSnackbarAsksForIt() throws Exception {
        MainActivity activity = startMain(playlistFile(PLAYLIST));
        // The snackbar's action button is found by its text inside the coordinator layout.
        View allow = childWithText(activity.findViewById(R.id.coordinatorLayout), activity.getString(R.string.overlay_grant_toast_allow));
        allow.performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.getAction());
        // The package URI opens this app's own entry in the overlay setting.
        assertEquals("package:" + activity.getPackageName(), request.getDataString());
        assertEquals(activity.getString(R.string.overlay_grant_permissions), ShadowToast.getTextOfLatestToast());
        // Set once the user has been asked, and read on the next start.
        assertTrue(prefs().getBoolean("checked_overlap_permissions", false));

        MainActivity again = startMain(playlistFile(PLAYLIST));
        // On the second start no snackbar action is shown.
        assertEquals(null, childWithText(again.findViewById(R.id.coordinatorLayout), activity.getString(R.string.overlay_grant_toast_allow)));
    }
}
