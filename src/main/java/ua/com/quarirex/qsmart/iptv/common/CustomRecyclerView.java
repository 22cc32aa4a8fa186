/*
 * Handles mouse-wheel events from pointer devices by scrolling the list directly. The wheel value
 * is multiplied by the theme's preferred list item height, and the list scrolls by that amount.
 * The event is consumed only when the list is idle and can move that way; otherwise default
 * handling applies.
 */
package ua.com.quarirex.qsmart.iptv.common;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.InputDevice;
import android.view.MotionEvent;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Custom recycler view
 */

public class CustomRecyclerView extends RecyclerView {
    @TargetApi(12)
    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        if ((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_SCROLL:
                    // Don't allow scrolling while the RecyclerView is moving
                    if (getScrollState() == SCROLL_STATE_IDLE) {
                        float vscroll = event.getAxisValue(MotionEvent.AXIS_VSCROLL);
                        if (vscroll != 0) {
                            // Example: one notch with vscroll 1.0 and a factor of 144px gives
                            // delta 144 and a scroll of -144px.
                            int delta = (int) (vscroll * getVerticalScrollFactor());

                            // The sign is flipped so that a positive axis value moves the content
                            // toward the top.
                            int verticalDelta = -delta;
                            // If the list is already at that end, the event is not consumed and
                            // falls through to super.
                            if (ViewCompat.canScrollVertically(this, verticalDelta > 0 ? 1 : -1)) {
                                scrollBy(0, verticalDelta);
                                return true;
                            }
                        }
                    }
            }
        }
        return super.onGenericMotionEvent(event);
    }

    protected float getVerticalScrollFactor() {
        // Zero marks "not yet computed", so the theme lookup runs once and the result is cached.
        if (verticalScrollFactor == 0) {
            TypedValue outValue = new TypedValue();

            // A theme without listPreferredItemHeight is treated as an error, not as a zero
            // factor.
            if (!context.getTheme().resolveAttribute(
                    android.R.attr.listPreferredItemHeight, outValue, true)) {
                throw new IllegalStateException(
                        "Expected theme to define listPreferredItemHeight.");
            }
            verticalScrollFactor = outValue.getDimension(
                    context.getResources().getDisplayMetrics());
        }
        return verticalScrollFactor;
    }

    private float verticalScrollFactor;
    /**
     * Kept for the theme and display-metrics lookup in getVerticalScrollFactor.
     */
    private Context context;

    public CustomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }
}
