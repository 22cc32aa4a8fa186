/*
 * Shows a channel list in an autofit grid, with a banner ad unless the user is premium. A tap
 * plays the channel's URL through StreamLauncher. A long press opens a popup that asks the hosting
 * activity to add or remove the channel title as a favorite. setupAdapter is called from both
 * setData and onActivityCreated and returns early until the channels and the grid both exist, so
 * whichever call comes last builds the adapter. Layout orientation comes from the default shared
 * preferences and follows changes through a listener that lives from onActivityCreated until
 * onDestroyView.
 */
package ua.com.quarirex.qsmart.iptv.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.HashSet;

import ua.com.quarirex.qsmart.iptv.R;
import ua.com.quarirex.qsmart.iptv.adapters.ChannelAdapter;
import ua.com.quarirex.qsmart.iptv.common.AutofitGridRecyclerView;
import ua.com.quarirex.qsmart.iptv.common.BillingManager;
import ua.com.quarirex.qsmart.iptv.playlist.Channel;
import ua.com.quarirex.qsmart.iptv.playlist.ChannelList;
import ua.com.quarirex.qsmart.iptv.playlist.FavoriteStore;
import ua.com.quarirex.qsmart.iptv.utils.StreamLauncher;

/**
 * Fragment with list of channels
 */

public class ChannelsFragment extends Fragment {
    private ChannelList channels;
    private FavoriteStore group;
    /**
     * Holds channel titles, not URLs; the popup checks membership by title.
     */
    private HashSet<String> favoriteIds;
    private ChannelAdapter adapter;

    private AdView adView;
    private AutofitGridRecyclerView gridView;

    private SharedPreferences preferences;
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;

    private OnFavoriteChangeListener favoriteListener;

    public interface OnFavoriteChangeListener {
        void addFavorite(String id);
        void removeFavorite(String id);
    }

    public ChannelsFragment() {

    }

    private void setupAdapter() {
        if (channels == null || gridView == null) {
            return;
        }

        // A new adapter is built on every call and replaces the one shown before.
        adapter = new ChannelAdapter(getContext(), gridView, 0, channels, group, favoriteIds);

        adapter.setClickListener(new ChannelAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The row's Channel is read from the view tag; a view without one is ignored.
                final Channel channel = (Channel) view.getTag();
                if (channel == null) {
                    return;
                }

                StreamLauncher.play(channel.url, getActivity());

            }

            @Override
            public boolean onItemLongClick(View view, int position) {
                final Channel channel = (Channel) view.getTag();
                if (channel == null) {
                    return false;
                }

                PopupMenu popup = new PopupMenu(getContext(), view);

                // Only one of the two items is added, so the menu shows add or remove depending on
                // current membership.
                if (favoriteIds != null && favoriteIds.contains(channel.title)) {
                    popup.getMenu().add(0, R.id.remove_from_favorite_item, 0, R.string.remove_from_favorite);
                } else {
                    popup.getMenu().add(0, R.id.add_to_favorite_item, 0, R.string.add_to_favorite);
                }

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.add_to_favorite_item:
                                // favoriteListener is the hosting activity, set in
                                // onActivityCreated.
                                favoriteListener.addFavorite(channel.title);
                                break;
                            case R.id.remove_from_favorite_item:
                                favoriteListener.removeFavorite(channel.title);
                                break;
                        }

                        return true;
                    }
                });

                popup.show();

                return true;
            }
        });

        gridView.setAdapter(adapter);

        int position = 0;
        if (!TextUtils.isEmpty(StreamLauncher.currentUrl)) {
            position = channels.indexOfUrl(StreamLauncher.currentUrl);
            // Index 0 is already at the top, so only a later row needs a scroll.
            if (position > 0) {
                gridView.scrollToPosition(position);
            }
        }

        // A negative index is replaced by 0, so focus goes to the first row instead.
        if (position < 0) {
            position = 0;
        }

        // The row is looked up by its adapter position; one that is not laid out yet has no view
        // and gets no focus.
        View v = gridView.getLayoutManager().findViewByPosition(position);
        if (v != null) {
            v.requestFocus();
        }

    }

    private void updateOrientation() {
        // Vertical and Horizontal orientation
        if (preferences.getString("layout_orientation", "1").equals("2")) {
            gridView.setOrientation(GridLayoutManager.HORIZONTAL);
        } else {
            gridView.setOrientation(GridLayoutManager.VERTICAL);
        }
    }

    private void registerPreferenceListener() {
        preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

            @Override
            public void onSharedPreferenceChanged(SharedPreferences pref, String key) {
                if (key.equals("layout_orientation")) {
                    // The grid is updated at once; onMeasure then recomputes spans along the new
                    // axis.
                    updateOrientation();
                }
            }
        };

        // Set up a listener whenever a key changes
        preferences.registerOnSharedPreferenceChangeListener(preferenceListener);
    }

    /**
     * May run before the view exists; the adapter is then built later by onActivityCreated.
     */
    public void setData(ChannelList channels, FavoriteStore group, HashSet<String> favoriteIds) {
        this.channels = channels;
        this.group = group;
        this.favoriteIds = favoriteIds;

        setupAdapter();
    }

    public ChannelAdapter getAdapter() {
        return adapter;
    }

    public void setFilter(String text) {
        if (adapter != null) {
            adapter.setFilter(text);
        }
    }


    public FavoriteStore getGroup() {
        return group;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        if (!(getActivity() instanceof OnFavoriteChangeListener)) {
            throw new ClassCastException(getActivity().toString()
                    + " must implement OnFavoriteChange");
        }
        favoriteListener = (OnFavoriteChangeListener) getActivity();

        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Item changes do not resize the grid itself, so the RecyclerView can skip re-laying out
        // its own size.
        gridView.setHasFixedSize(true);
        updateOrientation();
        // The listener is removed again in onDestroyView, when the grid it updates goes away.
        registerPreferenceListener();
        // Builds the adapter here when setData ran before the grid was created.
        setupAdapter();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View layoutView = inflater.inflate(R.layout.fragment_channels, container, false);

        adView = layoutView.findViewById(R.id.adView);

        gridView = layoutView.findViewById(R.id.gridview);

        // isPremium is read only when the view is created; a later purchase hides the ad only
        // after the view is rebuilt.
        if (!BillingManager.isPremium) {
            adView.setAdListener(new AdListener() {
            });

            AdRequest adRequest = new AdRequest.Builder()
                    .build();

            // Load the new banner ad
            adView.loadAd(adRequest);
        } else {
            adView.setVisibility(View.GONE);
        }

        return layoutView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        preferences.unregisterOnSharedPreferenceChangeListener(preferenceListener);
    }
}
