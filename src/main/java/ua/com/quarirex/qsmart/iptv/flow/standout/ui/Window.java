package ua.com.quarirex.qsmart.iptv.flow.standout.ui;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import ua.com.quarirex.qsmart.iptv.flow.standout.StandOutWindow;

/**
 * The frame of one floating window: the service fills it and adds it to the WindowManager, and
 * it hands its key events, focus changes and body touches back to the service.
 */
public class Window extends FrameLayout {
    private final StandOutWindow service;
    private final int id;

    public Window(StandOutWindow service, int id) {
        super(service);
        this.service = service;
        this.id = id;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return service.onKeyEvent(id, this, event) || super.dispatchKeyEvent(event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        service.onFocusChange(id, this, hasWindowFocus);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Children keep taps; a drag is taken over from them once it moves the window.
        return service.onTouchBody(id, this, this, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        service.onTouchBody(id, this, this, event);
        return true;
    }
}
