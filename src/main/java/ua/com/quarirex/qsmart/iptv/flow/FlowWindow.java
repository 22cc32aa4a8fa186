/*
 * Runs a floating channel-picker window over other apps as a StandOutWindow service, and its own
 * resize, bring-to-front and close calls all target window id 0. The window switches between a
 * collapsed state the size of the logo icon and an expanded grid whose size comes from the
 * "flow_window_layout" preference. The logo click, back key, focus loss and channel selection all
 * switch states through expand() and collapse(), which keep the expanded flag, the window layout
 * and the ad banner's visibility in step. Picking a channel broadcasts its url to the app, and
 * back on the collapsed window broadcasts action 1 and closes the window.
 */
package ua.com.quarirex.qsmart.iptv.flow;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import ua.com.quarirex.qsmart.iptv.R;
import ua.com.quarirex.qsmart.iptv.activities.MainActivity;
import ua.com.quarirex.qsmart.iptv.adapters.ChannelAdapter;
import ua.com.quarirex.qsmart.iptv.common.AutofitGridRecyclerView;
import ua.com.quarirex.qsmart.iptv.common.BillingManager;
import ua.com.quarirex.qsmart.iptv.playlist.Channel;
import ua.com.quarirex.qsmart.iptv.playlist.ChannelList;
import ua.com.quarirex.qsmart.iptv.utils.StreamLauncher;
import ua.com.quarirex.qsmart.iptv.flow.standout.StandOutWindow;
import ua.com.quarirex.qsmart.iptv.flow.standout.constants.StandOutFlags;
import ua.com.quarirex.qsmart.iptv.flow.standout.ui.Window;

public class FlowWindow extends OwnStandOutWindow {
    /**
     * Static and shared by every instance; it is assigned in onCreate, so getParams and
     * createAndAttachView rely on onCreate having run first.
     */
    private static SharedPreferences prefs;

    /**
     * Pixel sizes loaded from dimension resources in onCreate; the slide sizes serve expanded
     * layouts "1" and "2", the icon sizes the collapsed window.
     */
    private int slideWidth = 0;
    private int slideHeight = 0;
    private int iconHeight = 0;
    private int iconWidth = 0;

    /**
     * True while the grid is shown; only expand() and collapse() change it, and getParams reads it
     * to pick the size.
     */
    private boolean expanded = false;

    private ImageButton logoButton = null;

    AutofitGridRecyclerView gridView;
    private AdView adView;

    /**
     * Adapter position of the last chosen or currently playing channel; expand() scrolls back to
     * it, skipping 0 and the -1 left here when the playing url is not in the playlist.
     */
    private int lastPosition = 0;
    /**
     * Held true only inside expand(), so a focus loss reported while the window is being resized
     * and raised does not collapse it again in onFocusChange.
     */
    private boolean suppressAutoHide = false;

    ChannelAdapter adapter;

    /**
     * Fallback for the "flow_window_layout" preference; "3" gives a window that fills both
     * directions and may carry the ad banner.
     */
    private String defaultLayout = "3";

    /**
     * Layout "1" keeps the slide width with full height, "2" full width with the slide height, any
     * other value fills both; e.g. layout "2" with a 300 px slide height gives a MATCH_PARENT
     * wide, 300 px tall window.
     */
    private StandOutWindow.StandOutLayoutParams createExpandedParams(int id) {
        return new StandOutWindow.StandOutLayoutParams(id,
                prefs.getString("flow_window_layout", defaultLayout).equals("1") ? slideWidth : ViewGroup.LayoutParams.MATCH_PARENT,
                prefs.getString("flow_window_layout", defaultLayout).equals("2") ? slideHeight : ViewGroup.LayoutParams.MATCH_PARENT,
                0, 0);
    }

    // broadcasts the selected url to the app
    private void sendUrl(String url) {
        // The broadcast carries action code 2 with the url; onKeyEvent sends the same intent
        // action with code 1 and no url.
        final Intent i = new Intent("ua.com.quarirex.qsmart.iptv");
        try {
            i.putExtra("action", 2);
            i.putExtra("url", url);
            sendBroadcast(i);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Auto-hide defaults to on, so unless the user turns it off the grid shrinks back to the
        // icon after every selection.
        if (prefs.getBoolean("autohide_flow_window", true))
            collapse();
    }

    private void onChannelSelected(Channel channel) {
        // A row view whose tag holds no Channel yields null here and the click is ignored.
        if (channel == null)
            return;
        sendUrl(channel.url);
    }

    private void collapse() {
        // The flag guard makes a second call, such as back followed by focus loss, a no-op.
        if (expanded) {
            expanded = false;
            updateViewLayout(0, createCollapsedParams(0));
            if (adView != null)
                adView.setVisibility(View.GONE);
        }
    }

    private void expand() {
        if (!expanded) {
            expanded = true;
            suppressAutoHide = true;
            updateViewLayout(0, createExpandedParams(0));
            bringToFront(0);
            // Position 0 needs no scroll, and -1 must not be scrolled to.
            if (lastPosition > 0)
            gridView.scrollToPosition(lastPosition);
            suppressAutoHide = false;

            if (adView != null)
                adView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The collapsed window is only as large as the flow icon dimensions, leaving just the logo
     * button.
     */
    private StandOutWindow.StandOutLayoutParams createCollapsedParams(int id) {
        return new StandOutWindow.StandOutLayoutParams(id,
                iconWidth,
                iconHeight,
                0, 0);
    }

    // size depends on whether the window is expanded
    @Override
    public StandOutWindow.StandOutLayoutParams getParams(int id, Window window) {
        return expanded ? createExpandedParams(id) : createCollapsedParams(id);
    }

    @Override
    public void createAndAttachView(int id, FrameLayout frame) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the layout goes straight into the supplied frame, which the
        // lookups below then search.
        inflater.inflate(R.layout.layout_flow_window, frame, true);
        logoButton = frame.findViewById(R.id.FlowLogo);
        // From API 21 the theme-taking getDrawable overload is used with no theme; older platforms
        // only have the one-argument form.
        logoButton.setImageDrawable(
                android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP ?
                        getResources().getDrawable(R.drawable.ic_launcher, null) :
                        getResources().getDrawable(R.drawable.ic_launcher));
        logoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (expanded)
                    collapse();
                else
                    expand();
            }
        });

        gridView = frame.findViewById(R.id.gridview);
        gridView.setHasFixedSize(true);

        // With no playlist loaded the grid gets no adapter and stays empty; only the logo toggle
        // works.
        ChannelList channels = MainActivity.currentPlayList;
        if (channels != null) {
            adapter = new ChannelAdapter(this, gridView, 0, channels, channels.getAllGroup(), null);
            adapter.setClickListener(new ChannelAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Stored before selecting so the next expand() scrolls back to this row.
                    lastPosition = position;
                    Channel channel = (Channel) view.getTag();
                    onChannelSelected(channel);
                }

                @Override
                public boolean onItemLongClick(View view, int position) {
                    return false;
                }
            });

            // Layout "3" follows the "layout_orientation" preference ("2" horizontal, anything
            // else vertical); layout "2" is horizontal; any other layout is vertical with the grid
            // margins cleared.
            if (prefs.getString("flow_window_layout", defaultLayout).equals("3")) {
                if (prefs.getString("layout_orientation", "1").equals("2"))
                    gridView.setOrientation(GridLayoutManager.HORIZONTAL);
                else
                    gridView.setOrientation(GridLayoutManager.VERTICAL);
                // Ads appear only for non-premium users in layout "3"; the banner is pinned to the
                // bottom of flowLayout and the grid is set to sit above it.
                if (!BillingManager.isPremium) {
                    adView = new AdView(this);
                    adView.setAdSize(AdSize.SMART_BANNER);
                    adView.setAdUnitId(getResources().getString(R.string.ad_unit_id));

                    RelativeLayout flowLayout = frame.findViewById(R.id.flowLayout);
                    RelativeLayout.LayoutParams adParams =
                            new RelativeLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                    adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    flowLayout.addView(adView, adParams);
                    // The id must be set before adView.getId() feeds the ABOVE rule below,
                    // otherwise getId() would still return View.NO_ID.
                    adView.setId(R.id.adView);

                    RelativeLayout.LayoutParams gridParams =
                            (RelativeLayout.LayoutParams) gridView.getLayoutParams();
                    gridParams.addRule(RelativeLayout.ABOVE, adView.getId());
                    gridView.setLayoutParams(gridParams);
                    adView.setAdListener(new AdListener() {
                    });

                    AdRequest adRequest = new AdRequest.Builder().build();
                    adView.loadAd(adRequest);
                }
            } else {
                if (prefs.getString("flow_window_layout", defaultLayout).equals("2"))
                    gridView.setOrientation(GridLayoutManager.HORIZONTAL);
                else {
                    gridView.setOrientation(GridLayoutManager.VERTICAL);
                    ViewGroup.MarginLayoutParams params =
                            (ViewGroup.MarginLayoutParams) gridView.getLayoutParams();
                    params.setMargins(0, 0, 0, 0);
                }
            }
            gridView.setAdapter(adapter);

            // indexOfUrl gives -1 for a url that is not found, which is clamped below to
            // focus the first child.
            int i = 0;
            // The playing url is looked up in the playlist so the grid opens on that channel.
            if (!TextUtils.isEmpty(StreamLauncher.currentUrl)) {
                i = MainActivity.currentPlayList.indexOfUrl(StreamLauncher.currentUrl);
                lastPosition = i;
                if (i > 0)
                    gridView.scrollToPosition(i);
            }
            // setting the focus
            if (i < 0)
                i = 0;
            // The row is looked up by its adapter position; one that is not laid out yet has no
            // view and gets no focus.
            View itemView = gridView.getLayoutManager().findViewByPosition(i);
            if (itemView != null) {
                itemView.requestFocus();
            }
        }

        // When the window is built collapsed, the banner just added stays hidden until expand()
        // shows it.
        if (!expanded) {
            if (adView != null)
                adView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public int getAppIcon() {
        return R.drawable.ic_notify;
    }

    @Override
    public String getAppName() {
        return getResources().getString(R.string.flow_control_title);
    }

    @Override
    public boolean onTouchBody(int id, Window window, View view, MotionEvent event) {
        return super.onTouchBody(id, window, view, event);
    }

    @Override
    public int getFlags(int id) {
        // Keeps the superclass flags and ORs in body dragging, window focusability and edge
        // limits.
        return super.getFlags(id)
                | StandOutFlags.FLAG_BODY_MOVE_ENABLE
                | StandOutFlags.FLAG_WINDOW_FOCUSABLE
                | StandOutFlags.FLAG_WINDOW_EDGE_LIMITS_ENABLE;
    }

    @Override
    public Intent getPersistentNotificationIntent(int id) {
        // The persistent notification carries the close intent for this window class and id.
        return StandOutWindow.getCloseIntent(this, FlowWindow.class, id);


    }

    @Override
    public String getPersistentNotificationMessage(int id) {
        return getResources().getString(R.string.close_iptv);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs when the service is created, before any window is built; being static, prefs holds
        // the value read by the latest created instance.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        slideWidth = getResources().getDimensionPixelOffset(R.dimen.slide_width);
        slideHeight = getResources().getDimensionPixelOffset(R.dimen.slide_height);
        iconWidth = getResources().getDimensionPixelOffset(R.dimen.flow_icon_width);
        iconHeight = getResources().getDimensionPixelOffset(R.dimen.flow_icon_height);
    }

    @Override
    public boolean onFocusChange(int id, Window window, boolean focus) {
        // Losing focus collapses an expanded window, except while expand() itself is running.
        if (!focus && !suppressAutoHide)
            if (expanded)
                collapse();
        return super.onFocusChange(id, window, focus);
    }

    @Override
    public boolean onKeyEvent(int id, Window window, KeyEvent event) {
        // Only handle events on ACTION_UP
        if ((event.getAction() == KeyEvent.ACTION_UP)) {
            switch (event.getKeyCode()) {
                // Back is consumed, returning true without calling super: it collapses an expanded
                // window, and on the collapsed icon broadcasts action 1 and closes window 0; if
                // the broadcast throws, close(0) is skipped too, as both sit in one try.
                case KeyEvent.KEYCODE_BACK: {
                    if (expanded)
                        collapse();
                    else {
                        final Intent i = new Intent("ua.com.quarirex.qsmart.iptv");
                        try {
                            i.putExtra("action", 1);
                            sendBroadcast(i);
                            close(0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    return true;
                }
                // Home closes the window but, unlike back, still falls through to the superclass
                // handler.
                case KeyEvent.KEYCODE_HOME: {
                    close(0);
                    break;
                }
            }
        }
        return super.onKeyEvent(id, window, event);
    }

    @Override
    public String getPersistentNotificationTitle(int id) {
        return getAppName();
    }
}
