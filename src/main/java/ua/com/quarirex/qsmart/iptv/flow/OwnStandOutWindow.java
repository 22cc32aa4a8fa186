/*
 * Base class for the app's floating windows: adds static helpers that build an explicit service
 * intent for a StandOutWindow subclass and stop that service with it, and passes onStartCommand on
 * to StandOutWindow.
 */
package ua.com.quarirex.qsmart.iptv.flow;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import ua.com.quarirex.qsmart.iptv.flow.standout.StandOutWindow;

public abstract class OwnStandOutWindow extends StandOutWindow {
    public static Intent createIntent(Context context, Class<? extends StandOutWindow> cls) {
        return new Intent(context, cls);
    }

    /**
     * Stops the whole service named by cls, not a single window id.
     */
    public static void stopWindow(Context context,
                                  Class<? extends StandOutWindow> cls) {
        context.stopService(createIntent(context, cls));
    }

    @Override
    public int onStartCommand(Intent i, int f, int s) {
        PendingIntent pi = i.getParcelableExtra("pendingIntent");
        return super.onStartCommand(i, f, s);
    }
}
