/*
 * Stand-in for the NoNonsense file picker's FilePickerActivity (its library needs the old support
 * library, which does not sit with androidx): lists the folder given as nononsense.intent.START_PATH;
 * a tapped folder is opened, and a tapped file is returned as the result's data Uri with RESULT_OK.
 */
package com.nononsenseapps.filepicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.Arrays;

public class FilePickerActivity extends Activity {
    public static final String EXTRA_START_PATH = "nononsense.intent.START_PATH";

    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView = new ListView(this);
        setContentView(listView);
        showFolder(new File(getIntent().getStringExtra(EXTRA_START_PATH)));
    }

    private void showFolder(File folder) {
        setTitle(folder.getPath());
        File[] files = folder.listFiles();
        final File[] entries = files == null ? new File[0] : files;
        Arrays.sort(entries);
        String[] names = new String[entries.length];
        for (int i = 0; i < entries.length; i++) {
            names[i] = entries[i].isDirectory() ? entries[i].getName() + "/" : entries[i].getName();
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File picked = entries[position];
                if (picked.isDirectory()) {
                    showFolder(picked);
                } else {
                    setResult(RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
                    finish();
                }
            }
        });
    }
}
