/*
 * Base for screens that work with the floating playback window. While such a screen is resumed the
 * window is closed. showFlowWindow opens it only when "show_flow_window" is on (the default) and
 * the app may draw overlays. On create, a snackbar offers to open the system overlay-permission
 * screen, until the "checked_overlap_permissions" flag is set.
 */
package ua.com.quarirex.qsmart.iptv.activities;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;

import ua.com.quarirex.qsmart.iptv.R;
import ua.com.quarirex.qsmart.iptv.flow.FlowWindow;
import ua.com.quarirex.qsmart.iptv.flow.OverlayPermissions;
import ua.com.quarirex.qsmart.iptv.flow.standout.StandOutWindow;

public abstract class OverlayBaseActivity extends BaseActivity {

    private boolean isOverlayPermissionChecked() {
        return getPreferences().getBoolean("checked_overlap_permissions", false);
    }
    /**
     * Set when the user taps Allow and again when that settings screen returns. Until then, the
     * snackbar is offered again on each create while the permission is missing.
     */
    private void setOverlayPermissionChecked() {
        getPreferences().edit().putBoolean("checked_overlap_permissions", true).apply();
    }

    private CoordinatorLayout coordinatorLayout;

    @Override
    @TargetApi(23)
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 198 is the request code that requestOverlayPermission uses. The result code is not
        // checked, because the permission is read again through OverlayPermissions whenever it is
        // needed.
        if (requestCode == 198) {
            setOverlayPermissionChecked();
        }
    }


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Anchor for the snackbar; it must be found before checkOverlayPermission runs.
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        checkOverlayPermission();
    }

    @Override
    protected void onDestroy() {
        StandOutWindow.closeAll(this, FlowWindow.class);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closing the window on every resume, as well as on destroy, keeps it from covering these
        // screens while they are in the foreground.
        StandOutWindow.closeAll(this, FlowWindow.class);
    }

    public boolean hasOverlayPermission() {
        return OverlayPermissions.canDrawOverlays(this);
    }

    public void checkOverlayPermission() {
        if (!isFlowWindowEnabled()) return;
        if (!hasOverlayPermission() && !isOverlayPermissionChecked()) {
            // LENGTH_INDEFINITE keeps the offer on screen until the user acts on it or it is
            // dismissed.
            Snackbar.make(coordinatorLayout, R.string.overlay_grant_toast_title, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.overlay_grant_toast_allow, view -> requestOverlayPermission()).show();
        }
    }

    public boolean isFlowWindowEnabled() {
        return getPreferences().getBoolean("show_flow_window", true);
    }

    public void requestOverlayPermission() {
        setOverlayPermissionChecked();
        startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + this.getPackageName())), 198);
        Toast.makeText(this, R.string.overlay_grant_permissions, Toast.LENGTH_SHORT).show();
    }

    public void showFlowWindow() {
        if (!isFlowWindowEnabled()) return;
        if (hasOverlayPermission()) StandOutWindow.show(this, FlowWindow.class, 0);
    }
}
