/*
 * Drives the playlist screen through adding a URL playlist by a text dialog, adding a file
 * playlist through a real file-picker activity, then editing, deleting and opening entries, and
 * checks the stored "playlists" preference after each step. Entries are kept in one string joined
 * by '#', in the order they were added. answerDialog answers whichever alert dialog was shown
 * last. contextItem gives the activity a menu item that carries a list position, the way a
 * long-pressed row would.
 */
package ua.com.quarirex.qsmart.iptv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.ContextMenu;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import com.nononsenseapps.filepicker.FilePickerActivity;

import ua.com.quarirex.qsmart.iptv.activities.MainActivity;
import ua.com.quarirex.qsmart.iptv.activities.PlayListsActivity;

public class PlayListsTest extends AppTest {
    /**
     * Assumes the newest dialog's custom view is an EditText; idle() runs the work the positive
     * button posts before the caller asserts.
     */
    private static void answerDialog(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText edit = (EditText) shadowOf(dialog).getView();
        edit.setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static RoboMenuItem contextItem(int id, int position) {
        return new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                // Both the position and the id are set to the row index, and the view is null, so
                // the activity must get the row from this info alone.
                return new AdapterView.AdapterContextMenuInfo(null, position, position);
            }
        };
    }

    @Test
    public void playlistsAreAddedEditedDeletedAndOpened() throws Exception {
        PlayListsActivity activity = Robolectric.buildActivity(PlayListsActivity.class).setup().get();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.addPlayListURL));
        answerDialog("http://localhost/a.m3u");

        File picked = temp.newFile("b.m3u");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.addPlayListFile));
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // Starts the picker in the temporary folder so that b.m3u is among the listed rows.
        Intent pickerIntent = new Intent(request.intent).putExtra("nononsense.intent.START_PATH", temp.getRoot().getPath());
        FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class, pickerIntent).setup().get();
        // The picker's list is taken as the first child of its content view.
        ListView list = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < list.getCount(); i++) {
            if ("b.m3u".equals(list.getItemAtPosition(i))) list.performItemClick(null, i, i);
        }
        // Hands the picker's result code and intent back to the playlist screen, as the system
        // would on return.
        shadowOf(activity).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Two entries joined by '#': the URL first, then the picked file's path.
        assertEquals("http://localhost/a.m3u#" + picked.getPath(), prefs().getString("playlists", ""));

        // A result whose data is a bare "file:" with no path must leave the list unchanged.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:")));
        assertEquals("http://localhost/a.m3u#" + picked.getPath(), prefs().getString("playlists", ""));

        activity.onContextItemSelected(contextItem(R.id.EditItem, 0));
        answerDialog("http://localhost/c.m3u");
        activity.onContextItemSelected(contextItem(R.id.DeleteItem, 1));
        // Editing row 0 replaced the URL and deleting row 1 removed the file, so one entry is
        // left.
        assertEquals("http://localhost/c.m3u", prefs().getString("playlists", ""));

        ListView playlists = activity.findViewById(R.id.listview);
        playlists.performItemClick(null, 0, 0);
        assertEquals("http://localhost/c.m3u", prefs().getString("current_playlist", ""));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        // assertEquals on the whole flags value, so CLEAR_TOP must be the only flag set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, opened.getFlags());
    }
}
