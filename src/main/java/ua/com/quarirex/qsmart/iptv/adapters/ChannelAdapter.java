/*
 * Feeds a RecyclerView with the channels of one group, optionally narrowed by a title search, and
 * shows each channel's logo or a generated letter tile. reloadChannels builds channels from the
 * provider according to group.type, and setFilter builds filteredChannels from that list.
 * visibleChannels picks which of the two lists every count, bind and id call reads. Logos go
 * through imageLoader; a failed load records an empty cache entry for the URI, so later binds of
 * it draw the letter tile without asking the loader again.
 */
package ua.com.quarirex.qsmart.iptv.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import ua.com.quarirex.qsmart.iptv.R;
import ua.com.quarirex.qsmart.iptv.common.cache.CacheManager;
import ua.com.quarirex.qsmart.iptv.common.cache.CacheUtils;
import ua.com.quarirex.qsmart.iptv.playlist.Channel;
import ua.com.quarirex.qsmart.iptv.playlist.ChannelList;
import ua.com.quarirex.qsmart.iptv.playlist.FavoriteStore;

public class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ChannelViewHolder> {

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions displayOptions;
    private final RecyclerView recyclerView;
    private final Context context;
    private OnItemClickListener clickListener;
    private ImageLoadingListener imageListener;
    /**
     * When true, positions index filteredChannels; otherwise they index channels.
     */
    private boolean filtering = false;
    private String filterText;
    private List<Channel> filteredChannels = new ArrayList<>();
    private List<Channel> channels;
    private int imageRadius;
    private int imageSize;
    private FavoriteStore group;
    private ChannelList provider;
    /**
     * Titles marked as favourite; the caller's set is kept by reference, so its changes show after
     * the next reloadChannels.
     */
    private HashSet<String> favourites;

    public ChannelAdapter(Context context, RecyclerView recyclerView, int placeholder, ChannelList provider, FavoriteStore group, HashSet<String> favourites) {
        this.context = context;
        this.provider = provider;
        this.group = group;
        this.favourites = favourites;
        imageRadius = context.getResources().getDimensionPixelOffset(R.dimen.image_radius);
        imageSize = context.getResources().getDimensionPixelOffset(R.dimen.grid_image_size);

        // Runs before the listener and display options exist; it only reads provider, group and
        // favourites, which are already assigned above.
        reloadChannels();

        imageListener = new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // Marks the failed URI in the cache so loadLogo goes straight to the fallback tile
                // on later binds.
                CacheUtils.putEmpty(imageUri, CacheManager.getInstance());
                loadFallbackLogo(imageUri, view);
            }
        };

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageForEmptyUri(R.drawable.ic_default);
        builder.showImageOnLoading(R.drawable.ic_default);
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        displayOptions = builder.build();

        this.recyclerView = recyclerView;
        setHasStableIds(true);
    }

    private void loadFallbackLogo(String imageUri, View ovw) {
        if (ovw == null) {
            return;
        }

        ImageView view = (ImageView) ovw;
        // The tile's letter comes from the file name guessed from the URI's last segment.
        String channelName = URLUtil.guessFileName(imageUri, null, null);

        int color = ColorGenerator.MATERIAL.getColor(channelName);
        TextDrawable.IConfigBuilder builder = TextDrawable.builder().beginConfig();
        builder.width(imageSize);
        builder.height(imageSize);
        builder.bold();
        // Uses the first character, or "A" when the name is empty; a guessed name such as
        // sport.png gives "s".
        String text = TextUtils.isEmpty(channelName) ? "A" : channelName.substring(0, 1);

        view.setImageDrawable(builder.endConfig().buildRoundRect(text, color, imageRadius));
    }

    private void loadLogo(String iconOrName, String displayNameOrEpgProgramName, ImageView imageView) {
        try {
            // The name is lower-cased and slashes and backslashes become underscores so it stays
            // one path segment; then it is URL-encoded, and the '+' that URLEncoder makes for
            // spaces is rewritten as %20. Example: "News/24 HD" becomes "news_24 hd", then
            // "news_24+hd", then "news_24%20hd".
            String imageUri = "http://iptv.example/smarttv/api/logos/" + URLEncoder
                    .encode(iconOrName.toLowerCase().replace("/", "_").replace("\\", "_"), Charset.defaultCharset().name())
                    .replace("+", "%20");

            // Without a cache entry the loader fetches the image and the listener handles failure;
            // with one, the letter tile is drawn directly.
            if (!CacheUtils.hasEntry(imageUri, CacheManager.getInstance())) {
                imageLoader.displayImage(imageUri, imageView, displayOptions, imageListener);
            } else {
                loadFallbackLogo(imageUri, imageView);
            }
        } catch (UnsupportedEncodingException e) {
        }
    }

    /**
     * Builds a new list each call: All keeps every channel; Fav keeps channels whose title is in
     * favourites, and none when favourites is null; Empty and Custom keep channels whose group
     * equals this adapter's group.
     */
    private List<Channel> filterChannels() {
        List<Channel> chs = new ArrayList<>();
        for (Channel ch : provider.getChannels()) {
            switch (group.type) {
                case All: {
                    chs.add(ch);
                }
                break;
                case Fav: {
                    if (favourites == null) {
                        break;
                    }
                    if (favourites.contains(ch.title)) {
                        chs.add(ch);
                    }
                }
                break;
                case Empty:
                case Custom: {
                    if (ch.group.equals(group)) {
                        chs.add(ch);
                    }
                }
            }
        }
        return chs;
    }

    private List<Channel> visibleChannels() {
        return filtering ? filteredChannels : channels;
    }

    /**
     * Null or empty text turns filtering off and shows channels again. Otherwise the match is a
     * case-insensitive substring test on the title in the default locale, so "bbc" matches "BBC
     * One". filteredChannels is rebuilt from channels each time rather than narrowed further.
     */
    public void setFilter(String string) {
        filterText = string;
        if (TextUtils.isEmpty(string)) {
            filtering = false;
        } else {
            String lower = string.toLowerCase(Locale.getDefault());

            filtering = true;
            filteredChannels.clear();
            for (Channel ch : channels) {
                if (ch.title.toLowerCase(Locale.getDefault()).contains(lower)) {
                    filteredChannels.add(ch);
                }
            }
        }
        notifyDataSetChanged();
    }

    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onBindViewHolder(ChannelViewHolder holder, int position) {
        // The position indexes whichever list visibleChannels returns, the same one getItemCount
        // measured.
        Channel channel = visibleChannels().get(position);
        holder.itemView.setTag(channel);
        loadLogo(channel.getIconOrName(), channel.getDisplayName(), holder.icon);

        holder.title.setText(channel.title);
    }

    public void reloadChannels() {
        channels = filterChannels();
        setFilter(filterText);
    }

    @Override
    public int getItemCount() {
        return visibleChannels().size();
    }

    @Override
    public long getItemId(int position) {
        Channel channel = visibleChannels().get(position);
        // Stable ids, turned on in the constructor, come from the channel's place in the playlist,
        // so two channels with the same title stay two rows.
        return provider.getChannels().indexOf(channel);
    }

    @Override
    public ChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(context)
                .inflate(R.layout.row_chanel, parent, false);
        // The listener is captured when the holder is made; calling setClickListener later does
        // not reach holders that already exist.
        ChannelViewHolder vh = new ChannelViewHolder(view, clickListener);
        return vh;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        boolean onItemLongClick(View view, int position);
    }

    public static class ChannelViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public final TextView title;
        public final ImageView icon;
        private OnItemClickListener clickListener;

        public ChannelViewHolder(View itemView, OnItemClickListener _clickListener) {
            super(itemView);

            title = itemView.findViewById(R.id.title);
            icon = itemView.findViewById(R.id.channel_icon);

            clickListener = _clickListener;

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                // The layout position indexes the adapter's visible list, the filtered one while
                // filtering is on.
                clickListener.onItemClick(v, getLayoutPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            boolean result = false;
            if (clickListener != null) {
                result = clickListener.onItemLongClick(v, getLayoutPosition());
            }
            return result;
        }
    }
}
