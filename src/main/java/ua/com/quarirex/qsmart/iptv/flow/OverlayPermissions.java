package ua.com.quarirex.qsmart.iptv.flow;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class OverlayPermissions {
    /**
     * Whether the app may draw over other apps; the permission is granted at install below API 23.
     */
    public static boolean canDrawOverlays(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }
}
