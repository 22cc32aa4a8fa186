/*
 * Common base for the app's screens. It picks the light or dark theme from the "theme" preference
 * and inflates the layout that a subclass names through getLayoutId. It wires an optional toolbar
 * as the action bar, whose home arrow closes the screen. Subclasses can use the preferences and
 * toolbar getters only after this onCreate has run.
 */
package ua.com.quarirex.qsmart.iptv.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ua.com.quarirex.qsmart.iptv.R;

public abstract class BaseActivity extends AppCompatActivity {
    private SharedPreferences preferences;
    private Toolbar toolbar;

    protected abstract int getLayoutId();

    protected SharedPreferences getPreferences() {
        return preferences;
    }

    protected Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String themeId = preferences.getString("theme", "0");
        // setTheme has to come before super.onCreate and setContentView, or the inflated views
        // keep the default theme. Any value other than "1", including the default "0", gives the
        // dark theme.
        setTheme(themeId.equals("1") ? R.style.Theme_IPTV_Light : R.style.Theme_IPTV_Dark);
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        toolbar = findViewById(R.id.toolbar);
        // Layouts without a view with id toolbar get no action bar setup, and getToolbar then
        // returns null.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Returns true for every item, so items that are not handled here are still reported as
        // consumed.
        return true;
    }
}
