/*
 * Launches an external player for a stream url and steps through a playlist relative to the last
 * url played. play() stores the url, context and preferences in static fields that the other
 * helpers read, so showToast, applyUdpProxy and the multicast lock work only after play has set
 * them. playNext and playPrevious find the current channel by currentUrl and call play with its
 * neighbour, wrapping at both ends. Udp urls may be rewritten to an http proxy address from
 * preferences before the player starts.
 */
package ua.com.quarirex.qsmart.iptv.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import ua.com.quarirex.qsmart.iptv.activities.OverlayBaseActivity;
import ua.com.quarirex.qsmart.iptv.playlist.ChannelList;

public class StreamLauncher {
    public static String currentUrl = "";

    private static Context context;

    private static SharedPreferences prefs;

    public static void playNext(ChannelList channels, Context ctx) {
        if (channels.getChannels().size() == 0)
            return;
        // When the current url is not in the list, findCurrentIndex gives -1, so the increment
        // lands on index 0.
        int cur = findCurrentIndex(channels);
        // Example: with 5 channels and the current one at index 4, cur becomes 5 and wraps to 0.
        cur++;
        if (cur >= channels.getChannels().size())
            cur = 0;
        play(channels.getChannels().get(cur).url, ctx);
    }

    private static boolean isUdp(String url) {
        return url.toLowerCase().startsWith("udp://");
    }

    public static void playPrevious(ChannelList channels, Context ctx) {
        if (channels.getChannels().size() == 0)
            return;
        int cur = findCurrentIndex(channels);
        // With the current channel at index 0 cur drops to -1, and with no match it drops to -2;
        // both wrap to the last index.
        cur--;
        if (cur < 0)
            cur = channels.getChannels().size() - 1;
        play(channels.getChannels().get(cur).url, ctx);
    }

    private static void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Returns -1 when nothing has played yet, so that next starts from the head of the list and
     * previous from its end.
     */
    private static int findCurrentIndex(ChannelList channels) {
        int index = -1;
        if (channels.getChannels().size() == 0)
            return 0;
        if (!TextUtils.isEmpty(currentUrl))
            index = channels.indexOfUrl(currentUrl);
        return index;
    }

    private static String applyUdpProxy(String url) {
        // Proxying is opt-in through "udp_proxy_use"; with it off the udp url goes to the player
        // as given.
        if (prefs.getBoolean("udp_proxy_use", false)) {
            acquireMulticastLock();
            return toProxyUrl(url);
        }
        return url;
    }

    private static WifiManager.MulticastLock multicastLock;

    private static void acquireMulticastLock() {
        // The lock is created and acquired once and kept in the static field, so later proxied
        // plays find it set and do not acquire again; no lock is taken when the Wi-Fi service is
        // unavailable.
        if (multicastLock == null) {
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wm != null) {
                multicastLock = wm.createMulticastLock("qsmart.iptv");
                multicastLock.setReferenceCounted(true);
                multicastLock.acquire();
            }
        }
    }

    private static String toProxyUrl(String url) {
        String ul = url.toLowerCase();
        return ul.replace(
                "udp://@", "http://" + prefs.getString("udp_proxy_host", "")
                        + ":" + prefs.getString("udp_proxy_port", "") + "/udp/");
    }

    public static boolean play(String url, Context ctx) {
        // currentUrl keeps the url before any proxy rewrite, so findCurrentIndex and the flow
        // window can match it against playlist urls.
        currentUrl = url;
        context = ctx;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String newUrl = isUdp(url) ? applyUdpProxy(url) : url;

        Uri uri = Uri.parse(newUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // When the caller is an OverlayBaseActivity, the flow window is shown before the player
        // starts.
        if (ctx instanceof OverlayBaseActivity) {
            ((OverlayBaseActivity) ctx).showFlowWindow();
        }
        try {
            try {
                intent.setDataAndType(uri, "video/*");
                context.startActivity(intent);
            } catch (Exception e) {
                intent.setData(uri);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            showToast(e.toString());
        }
        // Returns true even when both launch attempts failed.
        return true;
    }
}
