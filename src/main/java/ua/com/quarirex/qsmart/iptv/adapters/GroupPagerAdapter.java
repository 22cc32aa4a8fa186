/*
 * Supplies one ChannelsFragment per channel group of the provider, with page count and titles
 * taken from provider.getGroups(). Each fragment created in getItem is remembered by position through a
 * WeakReference. This lets filterFragments and refreshFragments reach the live fragments without
 * keeping them from being garbage collected. refreshFragments reloads only favourites pages after
 * the shared favourites set changes.
 */
package ua.com.quarirex.qsmart.iptv.adapters;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import ua.com.quarirex.qsmart.iptv.R;
import ua.com.quarirex.qsmart.iptv.fragments.ChannelsFragment;
import ua.com.quarirex.qsmart.iptv.playlist.ChannelList;
import ua.com.quarirex.qsmart.iptv.playlist.FavoriteStore;

public class GroupPagerAdapter extends FragmentStatePagerAdapter {
    private ChannelList provider;
    /**
     * Keyed by position; creating a page again replaces its entry, and entries whose fragment was
     * collected stay in the map and are skipped.
     */
    private Map<Integer, WeakReference<ChannelsFragment>> fragments = new HashMap<>();
    private HashSet<String> favourites;
    private Context context;

    public GroupPagerAdapter(FragmentManager fm, Context context, ChannelList provider, HashSet<String> favourites) {
        super(fm);
        this.provider = provider;
        this.favourites = favourites;
        this.context = context;
    }

    @Override
    public int getCount() {
        // Zero pages when there is no provider.
        return provider == null ? 0 : provider.getGroups().size();
    }

    private FavoriteStore groupAt(int position) {
        if (provider == null) {
            return null;
        }
        List<FavoriteStore> groups = provider.getGroups();
        // Positions past the end give null rather than an index exception.
        if (groups.size() <= position) {
            return null;
        }
        return groups.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        FavoriteStore stored = groupAt(position);
        if (stored == null) {
            return null;
        }
        // Custom groups show their own name; the built-in types use string resources.
        switch (stored.type) {
            case All: {
                return context.getResources().getString(R.string.group_all);
            }
            case Fav: {
                return context.getResources().getString(R.string.group_fav);
            }
            case Empty: {
                return context.getResources().getString(R.string.group_empty);
            }
            case Custom: {
                return stored.customName;
            }
            default:
                return null;
        }
    }

    /**
     * Passes the search text to every live fragment's setFilter.
     */
    public void filterFragments(String string) {
        for (WeakReference<ChannelsFragment> ref : fragments.values()) {
            ChannelsFragment channelsFragment = ref.get();
            if (channelsFragment != null) {
                channelsFragment.setFilter(string);
            }
        }
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public ChannelsFragment getItem(int position) {
        if (provider == null) {
            return null;
        }
        FavoriteStore fav = groupAt(position);
        if (fav == null) {
            return null;
        }
        ChannelsFragment fragment = null;
        try {
            fragment = new ChannelsFragment();
            fragment.setData(provider, fav, favourites);
            fragments.put(position, new WeakReference<>(fragment));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        // An empty Bundle; the fragment's data comes through setData, not arguments.
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    public void refreshFragments() {
        for (WeakReference<ChannelsFragment> ref : fragments.values()) {
            ChannelsFragment channelsFragment = ref.get();
            if (channelsFragment != null) {
                FavoriteStore group = channelsFragment.getGroup();
                // Only favourites pages depend on the favourites set, so other pages are not
                // reloaded.
                if (group.type == FavoriteStore.GroupType.Fav) {
                    channelsFragment.getAdapter().reloadChannels();
                    channelsFragment.getAdapter().notifyDataSetChanged();
                }
            }
        }
    }

}
