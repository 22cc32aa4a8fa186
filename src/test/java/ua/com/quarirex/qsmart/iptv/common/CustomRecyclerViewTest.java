/*
 * Builds a CustomRecyclerView from an empty attribute set, fills it with 50 rows of 100 px (5000
 * px of content) and lays it out. It then sends one synthetic mouse-wheel scroll event and checks
 * that the view consumes it and moves down.
 */
package ua.com.quarirex.qsmart.iptv.common;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import ua.com.quarirex.qsmart.iptv.AppTest;

public class CustomRecyclerViewTest extends AppTest {
    @Test
    public void aListInflatedFromAttributesScrollsDownOnAMouseWheelNotch() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomRecyclerView list = new CustomRecyclerView(activity, Robolectric.buildAttributeSet().build());
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView row = new TextView(parent.getContext());
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                // 50 rows are more than fit in the laid-out list, so a downward scroll has room to
                // move.
                return 50;
            }
        });
        layOut(list, 500, 1000);

        MotionEvent.PointerProperties mouse = new MotionEvent.PointerProperties();
        mouse.toolType = MotionEvent.TOOL_TYPE_MOUSE;
        MotionEvent.PointerCoords wheel = new MotionEvent.PointerCoords();
        // Android reports a wheel turned toward the user as a negative AXIS_VSCROLL, which scrolls
        // the content down.
        wheel.setAxisValue(MotionEvent.AXIS_VSCROLL, -1);
        // The source is SOURCE_MOUSE, a pointer-class source; RecyclerView acts on ACTION_SCROLL
        // only from pointer sources.
        MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_SCROLL, 1,
                new MotionEvent.PointerProperties[]{mouse}, new MotionEvent.PointerCoords[]{wheel},
                0, 0, 1, 1, 0, 0, InputDevice.SOURCE_MOUSE, 0);
        assertTrue(list.onGenericMotionEvent(event));
        // An offset above zero means the rows actually moved, not just that the event was
        // consumed.
        assertTrue(list.computeVerticalScrollOffset() > 0);
    }
}
