/*
 * Sets an activity's action bar title when it is an AppCompatActivity with a support action bar;
 * for any other activity, or when getSupportActionBar returns null, nothing happens.
 */
package ua.com.quarirex.qsmart.iptv.utils;

import android.app.Activity;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class ActionBarHelper {
    public static void setActionBarTitle(Activity a, String title) {
        if (a instanceof AppCompatActivity) {
            AppCompatActivity appCompatActivity = (AppCompatActivity) a;
            ActionBar ab = appCompatActivity.getSupportActionBar();
            if (ab == null)
                return;
            ab.setTitle(title);
        }
    }
}
