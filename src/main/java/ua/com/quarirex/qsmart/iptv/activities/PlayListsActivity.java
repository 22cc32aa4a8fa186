/*
 * Keeps the user's list of playlist locations (typed URLs or picked file paths) in a ListView and
 * in preferences, where the whole list is stored as one string joined with "#". onCreate reads
 * that string into playlists, which the ArrayAdapter shows directly. Changes come from the options
 * menu, the file-picker result and the edit/delete context menu. Each one changes the list in
 * place, notifies the adapter and calls savePlaylists to rewrite the stored string. Tapping an
 * entry stores it under "current_playlist" and brings up MainActivity.
 */
package ua.com.quarirex.qsmart.iptv.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputType;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.core.view.MenuItemCompat;

import com.nononsenseapps.filepicker.FilePickerActivity;

import java.util.ArrayList;
import java.util.Arrays;

import ua.com.quarirex.qsmart.iptv.R;

public class PlayListsActivity extends BaseActivity {

    private ListView listView;
    /**
     * Backing list of the adapter, changed in place so the adapter sees it; every change must be
     * followed by notifyDataSetChanged and savePlaylists to keep the view, the empty indicator and
     * the stored string in step.
     */
    ArrayList<String> playlists = new ArrayList<>();
    ArrayAdapter<String> adapter;

    /**
     * Passed to startActivityForResult for the file picker; onActivityResult only handles results
     * that carry this same value.
     */
    int requestCode = 30;

    /**
     * Shows a dialog with one prefilled EditText, caret at the end of the text. The callback runs
     * only on OK, with the raw text untrimmed and unchecked, so an empty entry can be added and
     * saved; Cancel closes without calling it.
     */
    private void showEditDialog(String text, int title, int message, final InputCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        final EditText editText = new EditText(this);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        editText.setText(text);
        editText.setSelection(editText.getText().length());
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager editImm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        editImm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        builder.setView(editText);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null) {
                    String url = editText.getText().toString();
                    callback.onInput(url);
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

    /**
     * Appends without checking for duplicates, so the same location can be listed twice.
     */
    public void addPlaylist(String value) {
        playlists.add(value);
        adapter.notifyDataSetChanged();
        savePlaylists();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_playlists;
    }

    @Override
    public synchronized void onActivityResult(int reqCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (reqCode == requestCode) {
                // The picked file's Uri path is stored as it is; an empty path is ignored and
                // nothing is saved.
                String filePath = data.getData().getPath();
                if (!TextUtils.isEmpty(filePath)) {
                    addPlaylist(filePath);
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The menu position is a direct index into playlists, because the adapter is backed by
        // that list.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
            case R.id.EditItem:
                // Final copy captured by the callback; on OK the entry at this index is
                // overwritten with the edited text.
                final int pos = info.position;
                showEditDialog(playlists.get(pos), R.string.dialog_playlist_edit_title, R.string.dialog_playlist_edit_message, new InputCallback() {
                    @Override
                    public void onInput(String value) {
                        playlists.set(pos, value);
                        adapter.notifyDataSetChanged();
                        savePlaylists();
                    }
                });
                return true;
            case R.id.DeleteItem:
                playlists.remove(info.position);
                adapter.notifyDataSetChanged();
                savePlaylists();
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setTitle(getString(R.string.setting_item) + " - " + getString(R.string.playlists));

        // read playlist
        SharedPreferences preferences = getPreferences();
        // With nothing saved the default is empty text, which TextUtils.split turns into no
        // elements, so the list starts empty and the empty view is shown.
        String playlistData = preferences.getString("playlists", "");
        String[] split = TextUtils.split(playlistData, "#");
        playlists.addAll(Arrays.asList(split));

        // savePlaylists repeats this check after every change so the indicator follows the list.
        findViewById(R.id.empty).setVisibility(playlists.size() == 0 ? View.VISIBLE : View.GONE);

        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, playlists);
        listView = findViewById(R.id.listview);
        listView.setAdapter(adapter);
        // A long press opens the menu built in onCreateContextMenu; the choice is handled in
        // onContextItemSelected.
        registerForContextMenu(listView);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SharedPreferences.Editor editor = getPreferences().edit();
                editor.putString("current_playlist", playlists.get(position));
                // commit writes synchronously, so the value is stored before MainActivity is
                // started.
                editor.commit();

                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                // If a MainActivity is already in the task, the activities above it, including
                // this one, are finished instead of a new copy being stacked.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        menu.add(0, R.id.DeleteItem, 0, R.string.delete_item);
        menu.add(0, R.id.EditItem, 0, R.string.edit_item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The add action is a submenu; its two children pick either the URL dialog or the file
        // picker.
        SubMenu subMenu = menu.addSubMenu(0, R.id.addPlayList, 0, R.string.add_item);
        MenuItem add = subMenu.getItem();
        add.setIcon(R.drawable.ic_action_add);
        MenuItemCompat.setShowAsAction(add, MenuItem.SHOW_AS_ACTION_IF_ROOM);

        subMenu.add(0, R.id.addPlayListURL, 0, R.string.add_item_url);
        subMenu.add(0, R.id.addPlayListFile, 1, R.string.add_item_file);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.addPlayListURL: {
                showEditDialog("http://", R.string.dialog_playlist_url_title, R.string.dialog_playlist_url_message, new InputCallback() {
                    @Override
                    public void onInput(String value) {
                        addPlaylist(value);
                    }
                });
            }
            break;
            case R.id.addPlayListFile: {
                // The picker is asked for a single item, with directory creation off, starting at
                // the external storage root; the result returns through onActivityResult with
                // requestCode.
                Intent intent = new Intent(getBaseContext(), FilePickerActivity.class);
                intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", false);
                intent.putExtra("nononsense.intent.ALLOW_CREATE_DIR", false);
                intent.putExtra("nononsense.intent.MODE", 0);
                intent.putExtra("nononsense.intent.START_PATH", Environment.getExternalStorageDirectory().getPath());
                startActivityForResult(intent, requestCode);
            }
            break;
            case android.R.id.home: {
                finish();
            }
            break;
        }
        // Reports every item as handled, including ones not matched above.
        return true;
    }

    public void savePlaylists() {
        findViewById(R.id.empty).setVisibility(playlists.size() == 0 ? View.VISIBLE : View.GONE);
        // Entries are joined with "#", so the format only reads back correctly in onCreate for
        // entries that contain no "#"; one containing it comes back as several.
        String data = TextUtils.join("#", playlists);
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString("playlists", data);
        editor.commit();
    }

    private interface InputCallback {
        void onInput(String value);
    }

}
