/*
 * Static helpers build intents that start this service, and onStartCommand sends each one, by its
 * action, to show or close. The SparseArray of windows is the only record of what is on screen:
 * show adds a Window frame that the subclass fills to the WindowManager and registers it, and
 * close removes it and stops the service once none remain. The drag fields carry state from
 * ACTION_DOWN to the later ACTION_MOVE calls of onTouchBody, which moves the window through
 * updateViewLayout. updateViewLayout clamps the position to the screen when the subclass's flags
 * ask for edge limits.
 */
package ua.com.quarirex.qsmart.iptv.flow.standout;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;

import ua.com.quarirex.qsmart.iptv.flow.standout.constants.StandOutFlags;
import ua.com.quarirex.qsmart.iptv.flow.standout.ui.Window;

/**
 * A service that shows floating windows over other apps. Each window is a Window frame, keyed by
 * id, that the subclass fills; the service stays in the foreground while a window is shown and
 * stops when the last one closes.
 */
public abstract class StandOutWindow extends Service {
    private static final String ACTION_SHOW = "SHOW";
    private static final String ACTION_CLOSE = "CLOSE";
    private static final String ACTION_CLOSE_ALL = "CLOSE_ALL";
    private static final String NOTIFICATION_CHANNEL = "standout";

    /**
     * One Window per id. An id missing here means the window is closed, and an empty array makes
     * close stop the service.
     */
    private final SparseArray<Window> windows = new SparseArray<>();
    private WindowManager windowManager;
    /**
     * Raw screen coordinates of the finger, and the window's x and y, at the last ACTION_DOWN. All
     * windows share these fields, so only one drag can be tracked at a time.
     */
    private float touchX, touchY;
    private int touchWindowX, touchWindowY;
    /**
     * Becomes true once a drag passes the touch slop and stays true until the next ACTION_DOWN, so
     * a window that has started moving keeps following small finger movements.
     */
    private boolean moving;

    /**
     * The window id travels as the "id" extra. closeAll passes 0, which the CLOSE_ALL branch never
     * reads.
     */
    private static Intent createIntent(Context context, Class<? extends StandOutWindow> cls, String action, int id) {
        return new Intent(context, cls).setAction(action).putExtra("id", id);
    }

    public static void show(Context context, Class<? extends StandOutWindow> cls, int id) {
        context.startService(createIntent(context, cls, ACTION_SHOW, id));
    }

    public static void closeAll(Context context, Class<? extends StandOutWindow> cls) {
        context.startService(createIntent(context, cls, ACTION_CLOSE_ALL, 0));
    }

    public static Intent getCloseIntent(Context context, Class<? extends StandOutWindow> cls, int id) {
        return createIntent(context, cls, ACTION_CLOSE, id);
    }

    public abstract StandOutLayoutParams getParams(int id, Window window);

    public abstract void createAndAttachView(int id, FrameLayout frame);

    public abstract int getAppIcon();

    public abstract String getAppName();

    public abstract Intent getPersistentNotificationIntent(int id);

    public abstract String getPersistentNotificationMessage(int id);

    public abstract String getPersistentNotificationTitle(int id);

    public int getFlags(int id) {
        return 0;
    }

    public boolean onKeyEvent(int id, Window window, KeyEvent event) {
        return false;
    }

    public boolean onFocusChange(int id, Window window, boolean focus) {
        return false;
    }

    /**
     * With FLAG_BODY_MOVE_ENABLE, a drag past the touch slop moves the window; returns whether
     * the touch is a move, so that a tap still reaches the window's views.
     */
    public boolean onTouchBody(int id, Window window, View view, MotionEvent event) {
        // Without the flag the touch is never claimed, so the window's child views get every
        // event.
        if ((getFlags(id) & StandOutFlags.FLAG_BODY_MOVE_ENABLE) == 0) {
            return false;
        }
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchX = event.getRawX();
                touchY = event.getRawY();
                touchWindowX = params.x;
                touchWindowY = params.y;
                moving = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // The offset is measured from the ACTION_DOWN point, not from the previous move,
                // so the new position is the start position plus the total offset. For example,
                // with the finger down at raw (100, 200), the window at (10, 20) and a slop of 8,
                // a move to (130, 205) gives dx 30, which exceeds 8, so the window goes to (40,
                // 25).
                int dx = (int) (event.getRawX() - touchX);
                int dy = (int) (event.getRawY() - touchY);
                int slop = ViewConfiguration.get(this).getScaledTouchSlop();
                if (moving || Math.abs(dx) > slop || Math.abs(dy) > slop) {
                    moving = true;
                    params.x = touchWindowX + dx;
                    params.y = touchWindowY + dy;
                    updateViewLayout(id, params);
                }
                break;
        }
        // ACTION_UP and other actions fall through the switch and return the current state, so the
        // up event that ends a drag is still claimed and does not reach a child as a tap.
        return moving;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A missing extra gives id 0.
        int id = intent.getIntExtra("id", 0);
        String action = intent.getAction();
        if (ACTION_SHOW.equals(action)) {
            show(id);
        } else if (ACTION_CLOSE.equals(action)) {
            close(id);
        } else if (ACTION_CLOSE_ALL.equals(action)) {
            // Walks backwards because close removes entries from the array; a forward index would
            // skip the entry that slides into the removed slot.
            for (int i = windows.size() - 1; i >= 0; i--) {
                close(windows.keyAt(i));
            }
            // Stops the service even when there were no windows to close.
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Windows that were already closed are no longer in the array, so removeView is called
        // only for views that are still attached.
        for (int i = 0; i < windows.size(); i++) {
            windowManager.removeView(windows.valueAt(i));
        }
        windows.clear();
        super.onDestroy();
    }

    private void show(int id) {
        // Showing an id that is already open raises that window instead of adding a second view
        // for it.
        if (windows.get(id) != null) {
            bringToFront(id);
            return;
        }
        Window window = new Window(this, id);
        // The subclass fills the frame before it is added, and getParams receives the same frame.
        createAndAttachView(id, window);
        windowManager.addView(window, getParams(id, window));
        windows.put(id, window);
        // Each show uses foreground notification id 1, so the notification for the most recently
        // shown window replaces the earlier one.
        startForeground(1, createNotification(id));
    }

    private Notification createNotification(int id) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Calling createNotificationChannel again with the same channel id does not create a
            // duplicate channel, so it is safe to do on every show.
            manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL, getAppName(), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, NOTIFICATION_CHANNEL);
        } else {
            builder = new Notification.Builder(this);
        }
        // Using the window id as the request code gives each window its own PendingIntent, and
        // FLAG_UPDATE_CURRENT refreshes its extras. Because it is built with getService, the
        // subclass's intent must target a service.
        return builder.setSmallIcon(getAppIcon())
                .setContentTitle(getPersistentNotificationTitle(id))
                .setContentText(getPersistentNotificationMessage(id))
                .setContentIntent(PendingIntent.getService(this, id, getPersistentNotificationIntent(id),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .build();
    }

    public void updateViewLayout(int id, WindowManager.LayoutParams params) {
        Window window = windows.get(id);
        if (window == null) {
            return;
        }
        // Keeps x in the range 0 to screen width minus window width, and y likewise. MATCH_PARENT
        // and WRAP_CONTENT are negative, so they count as width 0. For example, with a width of
        // 300 on a 1080-pixel screen, x 900 becomes 780. A window wider than the screen is pinned
        // at 0.
        if ((getFlags(id) & StandOutFlags.FLAG_WINDOW_EDGE_LIMITS_ENABLE) != 0) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            params.x = Math.max(0, Math.min(params.x, metrics.widthPixels - Math.max(params.width, 0)));
            params.y = Math.max(0, Math.min(params.y, metrics.heightPixels - Math.max(params.height, 0)));
        }
        windowManager.updateViewLayout(window, params);
    }

    /**
     * Removing and re-adding the view with its own params puts it above the other overlay windows.
     */
    public void bringToFront(int id) {
        Window window = windows.get(id);
        if (window != null) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
            windowManager.removeView(window);
            windowManager.addView(window, params);
        }
    }

    /**
     * Closing an unknown id still stops the service when no windows remain.
     */
    public void close(int id) {
        Window window = windows.get(id);
        if (window != null) {
            windowManager.removeView(window);
            windows.remove(id);
        }
        if (windows.size() == 0) {
            // Passing true also removes the foreground notification.
            stopForeground(true);
            stopSelf();
        }
    }

    /**
     * An overlay window of the given size and position; it takes key focus only when the
     * window's flags ask for it.
     */
    public class StandOutLayoutParams extends WindowManager.LayoutParams {
        public StandOutLayoutParams(int id, int width, int height, int x, int y) {
            // The window lets touches outside it reach the windows behind it and receives
            // ACTION_OUTSIDE for them. It is not focusable, and so gets no key events, unless the
            // flag is set. This is an inner class, so getFlags comes from the enclosing service
            // instance.
            super(width, height,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? TYPE_APPLICATION_OVERLAY : TYPE_PHONE,
                    FLAG_NOT_TOUCH_MODAL | FLAG_WATCH_OUTSIDE_TOUCH
                            | ((getFlags(id) & StandOutFlags.FLAG_WINDOW_FOCUSABLE) != 0 ? 0 : FLAG_NOT_FOCUSABLE),
                    PixelFormat.TRANSLUCENT);
            // Top-left gravity makes x and y offsets from the screen's top-left corner, which is
            // what the clamping in updateViewLayout assumes.
            gravity = android.view.Gravity.TOP | android.view.Gravity.LEFT;
            this.x = x;
            this.y = y;
        }
    }
}
