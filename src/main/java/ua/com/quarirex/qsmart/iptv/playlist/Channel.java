/*
 * Holds one playlist entry; getIconOrName picks the logo, else the display name, which is the tvg
 * name or else the title.
 */
package ua.com.quarirex.qsmart.iptv.playlist;

import android.text.TextUtils;

public class Channel {

    public String tvgName;
    public String title;
    public String url;
    public String tvgLogo;
    public FavoriteStore group;

    public String getIconOrName() {
        if (!TextUtils.isEmpty(tvgLogo)) return tvgLogo;
        return getDisplayName();
    }

    public String getDisplayName() {
        if (!TextUtils.isEmpty(tvgName)) return tvgName;
        return title;
    }
}
