/*
 * Main screen: loads an IPTV playlist and shows its channel groups as tabs in a ViewPager, with a
 * drawer for switching playlists, editing them, settings and buying premium. On each resume
 * initPlaylists picks the current playlist, rebuilds the drawer and calls reloadPlaylist. That
 * hands the name to PlaylistLoader, and the result returns through onLoaded, which builds a new
 * pager adapter. Favorites are kept in a set that is persisted and passed to each adapter. A
 * broadcast receiver lets other components request playback, the next or previous channel, a
 * return to this screen, or the premium purchase.
 */
package ua.com.quarirex.qsmart.iptv.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;

import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.ExpandableDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import ua.com.quarirex.qsmart.iptv.IPTVApplication;
import ua.com.quarirex.qsmart.iptv.R;
import ua.com.quarirex.qsmart.iptv.adapters.GroupPagerAdapter;
import ua.com.quarirex.qsmart.iptv.common.BillingManager;
import ua.com.quarirex.qsmart.iptv.fragments.ChannelsFragment;
import ua.com.quarirex.qsmart.iptv.playlist.ChannelList;
import ua.com.quarirex.qsmart.iptv.playlist.PlaylistLoader;
import ua.com.quarirex.qsmart.iptv.utils.FavoritesStore;
import ua.com.quarirex.qsmart.iptv.utils.StreamLauncher;

public class MainActivity extends OverlayBaseActivity implements PlaylistLoader.PlaylistCallback, BillingManager.PurchaseStorage, ChannelsFragment.OnFavoriteChangeListener {
    /**
     * Public static and replaced in each onLoaded; it stays null until the first load completes.
     */
    public static ChannelList currentPlayList;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private GroupPagerAdapter pagerAdapter;
    private String currentPlaylistName;
    /**
     * Keys of favorite channels, passed to each GroupPagerAdapter built in onLoaded. addFavorite
     * and removeFavorite change the set, persist it and ask the adapter to refresh.
     */
    private HashSet<String> favorites;
    private Drawer drawer = null;
    private BillingManager billing;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * File path or URL taken from the launching intent, or null. It is shown in the drawer but
     * never written into the saved "playlists" list.
     */
    private String intentUrl;
    private BroadcastReceiver actionReceiver;
    private SearchView searchView;
    private MenuItem searchMenuItem;

    /**
     * Returns how many playlists are known (saved ones plus an intent one); onResume shows the
     * empty-playlist dialog when this is 0. Because it runs on every resume, the intent is parsed
     * again and the playlist is reloaded each time the screen comes back.
     */
    private int initPlaylists() {
        // look for correct incoming file
        intentUrl = null;
        Intent intent = getIntent();
        if (intent != null) {
            Uri data = intent.getData();
            if (data != null) {
                try {
                    intentUrl = data.toString();
                    URL url = new URL(intentUrl);
                    if (url.getProtocol().equals("file")) {
                        intentUrl = Uri.decode(url.getFile());
                    }
                } catch (MalformedURLException e) {
                    // java.net.URL throws for schemes it does not know, such as content:. Such
                    // data is dropped, and the saved playlist is used instead.
                    intentUrl = null;
                }
            }
        }
        // read saved playlists; open the first one if none is current
        ArrayList<String> playlists = getPlaylists();
        // Priority is the intent path, then the saved current_playlist, then the first saved
        // playlist. Failing all of those, an empty string makes reloadPlaylist load nothing.
        currentPlaylistName = !TextUtils.isEmpty(intentUrl) ? intentUrl : getPreferences().getString("current_playlist", playlists.size() > 0 ? playlists.get(0) : "");
        populateDrawer(playlists);
        getSupportActionBar().setTitle(currentPlaylistName);
        reloadPlaylist();
        return playlists.size();
    }

    private void refreshPager() {
        pagerAdapter.refreshFragments();
    }

    private void showEmptyPlaylistDialog() {
        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage(R.string.dialog_empty_play_list)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent(MainActivity.this, PlayListsActivity.class);
                        startActivity(intent);
                    }
                }).show();
    }

    /**
     * Does nothing until the billing processor reports that purchase history was restored. Until
     * then, taps on the drawer item and broadcast action 3 have no effect.
     */
    private void showPremiumPurchase() {
        if (billing.isPurchaseHistoryRestored()) {
            billing.getBillingProcessor().purchase(this, "premium_year");
        }
    }

    /**
     * Needs the toolbar that BaseActivity.onCreate found, because the drawer attaches to it. The
     * populateDrawer(null) call builds only the fixed items; initPlaylists fills in the playlists
     * on resume.
     */
    private void setupDrawer(Bundle savedInstanceState) {
        Toolbar toolbar = getToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);
        DrawerBuilder builder = new DrawerBuilder();
        builder.withActivity(this);
        builder.withToolbar(toolbar);
        builder.withActionBarDrawerToggle(true);
        builder.withHeader(R.layout.drawer_header);
        builder.withSavedInstance(savedInstanceState);
        builder.withDrawerLayout(R.layout.material_drawer_fits_not);
        builder.withTranslucentStatusBar(false);
        builder.withActionBarDrawerToggleAnimated(true);
        builder.withSelectedItem(-1L);
        drawer = builder.build();
        populateDrawer(null);
    }

    /**
     * Rebuilds the whole drawer on each call. It adds an expandable Playlists group (one entry per
     * playlist, then the edit entry), then Settings, then Remove ads when the user is not premium.
     */
    private void populateDrawer(ArrayList<String> playlists) {
        drawer.removeAllItems();
        List<IDrawerItem> playListsItems = new ArrayList<>();
        if (playlists != null) {
            for (String playlist : playlists) {
                SecondaryDrawerItem playListItem = new SecondaryDrawerItem();
                playListItem.withName(playlist);
                playListItem.withLevel(3);
                // The tag carries the playlist name back to the click listener, which ignores any
                // item whose tag is empty.
                playListItem.withTag(playlist);
                playListItem.withSetSelected(playlist.equals(currentPlaylistName));
                playListItem.withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int i, IDrawerItem iDrawerItem) {
                        String name = (String) iDrawerItem.getTag();
                        if (TextUtils.isEmpty(name)) {
                            return false;
                        }
                        selectPlaylist(name);
                        drawer.closeDrawer();
                        return true;
                    }
                });
                playListsItems.add(playListItem);
            }
        }
        SecondaryDrawerItem editPlaylistItem = new SecondaryDrawerItem();
        editPlaylistItem.withName(R.string.edit_item);
        editPlaylistItem.withIcon(FontAwesome.Icon.faw_pencil);
        editPlaylistItem.withSelectable(false);
        editPlaylistItem.withLevel(2);
        editPlaylistItem.withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
            @Override
            public boolean onItemClick(View view, int i, IDrawerItem iDrawerItem) {
                Intent intent = new Intent(MainActivity.this, PlayListsActivity.class);
                startActivity(intent);
                drawer.closeDrawer();
                return true;
            }
        });
        playListsItems.add(editPlaylistItem);
        ExpandableDrawerItem playlistItem = new ExpandableDrawerItem();
        playlistItem.withName(R.string.playlists);
        playlistItem.withIdentifier(R.id.playlists_item);
        playlistItem.withIcon(FontAwesome.Icon.faw_file_video_o);
        playlistItem.withSelectable(false);
        playlistItem.withSubItems(playListsItems);
        playlistItem.withIsExpanded(false);
        drawer.addItem(playlistItem);
        // Expanded right after it is added, so the playlist group is open each time the drawer is
        // rebuilt.
        drawer.getExpandableExtension().expand(drawer.getPosition(playlistItem));
        PrimaryDrawerItem settingsItem = new PrimaryDrawerItem();
        settingsItem.withName(R.string.setting_item);
        settingsItem.withIcon(FontAwesome.Icon.faw_cog);
        settingsItem.withSelectable(false);
        settingsItem.withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
            @Override
            public boolean onItemClick(View view, int i, IDrawerItem iDrawerItem) {
                Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
                // Request code 1: onActivityResult recreates this activity when Settings returns
                // result code 1.
                MainActivity.this.startActivityForResult(intent, 1);
                drawer.closeDrawer();
                return true;
            }
        });
        drawer.addItem(settingsItem);
        // isPremium is read only when the drawer is rebuilt, so after a purchase the item stays
        // until the next populateDrawer call on resume.
        if (!BillingManager.isPremium) {
            PrimaryDrawerItem removeAdvItem = new PrimaryDrawerItem();
            removeAdvItem.withName(R.string.remove_adv);
            removeAdvItem.withIcon(FontAwesome.Icon.faw_money);
            removeAdvItem.withSelectable(false);
            removeAdvItem.withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                @Override
                public boolean onItemClick(View view, int i, IDrawerItem iDrawerItem) {
                    showPremiumPurchase();
                    drawer.closeDrawer();
                    return true;
                }
            });
            drawer.addItem(removeAdvItem);
        }
    }

    /**
     * Choosing the current playlist again just reloads it. A new choice is saved as
     * current_playlist unless it is already saved or is the intent-supplied path. As a result, a
     * file opened from an intent does not replace the remembered playlist.
     */
    private void selectPlaylist(String name) {
        if (TextUtils.isEmpty(name)) return;
        if (!name.equals(currentPlaylistName)) {
            currentPlaylistName = name;
            String currentPlaylistSaved = getPreferences().getString("current_playlist", "");
            if ((TextUtils.isEmpty(currentPlaylistSaved) || !currentPlaylistSaved.equals(currentPlaylistName)) &&
                    (TextUtils.isEmpty(intentUrl) || !intentUrl.equals(currentPlaylistName))) {
                SharedPreferences.Editor editor = getPreferences().edit();
                editor.putString("current_playlist", currentPlaylistName);
                editor.commit();
            }
            getSupportActionBar().setTitle(currentPlaylistName);
        }
        reloadPlaylist();
    }

    private void saveLastPage(int page) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putInt("last_page", page);
        editor.commit();
    }

    private int getLastPage() {
        // The default of 1 points at the second tab on first run. onLoaded applies the value only
        // when it lies between 1 and count - 1, so a stored 0 just leaves the pager on its first
        // tab.
        return getPreferences().getInt("last_page", 1);
    }

    /**
     * Built from the application context, so it can be created without an activity.
     * FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity forward and finishes the activities
     * above it.
     */
    public static Intent createIntent() {
        Context context = IPTVApplication.getAppContext();
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    /**
     * Saved playlists are one '#'-separated string; for example, "a.m3u#b.m3u" gives two entries.
     * An empty preference gives an empty array. An intent path that is not already listed goes
     * first and is not saved.
     */
    private ArrayList<String> getPlaylists() {
        String s = getPreferences().getString("playlists", "");
        String[] preferencePlaylist = TextUtils.split(s, "#");
        ArrayList<String> playlists = new ArrayList<String>();
        if (!TextUtils.isEmpty(intentUrl) && Arrays.asList(preferencePlaylist).indexOf(intentUrl) == -1) {
            playlists.add(intentUrl);
        }
        playlists.addAll(Arrays.asList(preferencePlaylist));
        return playlists;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing processor gets the first chance at every result. Only results it does not
        // handle reach the settings check or the superclass, which records the overlay-permission
        // request.
        if (!billing.getBillingProcessor().handleActivityResult(requestCode, resultCode, data)) {
            if (requestCode == 1 && resultCode == 1) {
                // Finishing and restarting with the same intent runs onCreate again, so
                // BaseActivity reapplies the theme and the rest of the screen is rebuilt.
                finish();
                startActivity(getIntent());
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        billing = new BillingManager(this, this);
        favorites = FavoritesStore.loadFavorites(getPreferences());
        // Ensures a non-null set for the adapter and for addFavorite.
        if (favorites == null) favorites = new HashSet<String>();
        viewPager = findViewById(R.id.TaskListPager);
        tabLayout = findViewById(R.id.tabs);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                saveLastPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Pull-to-refresh is off while the pager is being dragged or settling, so a
                // sideways swipe cannot also start a reload.
                swipeRefresh.setEnabled(state == ViewPager.SCROLL_STATE_IDLE);
            }
        });
        AppBarLayout abl = findViewById(R.id.abl_top);
        abl.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                // The offset i is 0 when the bar is fully shown and minus the scroll range when it
                // is collapsed, so y runs from the range down to 0. For example, a range of 168
                // and an offset of -40 give a bottom margin of 128.
                int size = appBarLayout.getTotalScrollRange();
                int y = size + i;
                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) swipeRefresh.getLayoutParams();
                params.bottomMargin = y;
                swipeRefresh.setLayoutParams(params);
            }
        });
        // The swipe-refresh view must be set up here because onResume, which runs after onCreate,
        // calls reloadPlaylist and that uses it.
        setupDrawer(savedInstanceState);
        setupSwipeRefresh();
        registerActionReceiver();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        searchMenuItem = menu.findItem(R.id.menu_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        if (searchView != null) {
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String s) {
                    // The menu can be created before the first playlist has loaded, when no
                    // adapter exists yet.
                    if (pagerAdapter != null) {
                        pagerAdapter.filterFragments(s);
                    }
                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(String s) {
                    return true;
                }
            });
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        if (billing != null) {
            billing.release();
        }
        unregisterReceiver(actionReceiver);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after OverlayBaseActivity.onResume has closed any floating window.
        if (initPlaylists() == 0) {
            showEmptyPlaylistDialog();
        }
    }

    /**
     * The "action" extra selects the request. 1 brings this screen forward. 2 plays the "url"
     * extra, where ":next" and ":prev" step through currentPlayList. 3 opens the premium purchase.
     * Any other value, including a missing extra read as 0, is ignored.
     */
    private void registerActionReceiver() {
        actionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("MY", "BR");
                int action = intent.getIntExtra("action", 0);
                Log.d("MY", "action :" + action);
                switch (action) {
                    case 3:
                        showPremiumPurchase();
                        break;
                    case 2:
                        String url = intent.getStringExtra("url");
                        Log.d("MY", "onReceive: url = " + url);

                        if (!TextUtils.isEmpty(url)) {
                            if (url.equals(":next")) {
                                StreamLauncher.playNext(currentPlayList, MainActivity.this);
                            } else if (url.equals(":prev")) {
                                StreamLauncher.playPrevious(currentPlayList, MainActivity.this);
                            } else {
                                StreamLauncher.play(url, MainActivity.this);
                            }
                        }
                        Log.d("MY", "after watch");

                        break;
                    case 1:
                        startActivity(MainActivity.createIntent());
                        break;
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter("ua.com.quarirex.qsmart.iptv");
        // From Android 13 the receiver is registered as not exported. On earlier versions, senders
        // must instead hold this package's ".permission.ACTION" permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(actionReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(actionReceiver, intentFilter, getPackageName() + ".permission.ACTION", null);
        }
    }

    private void setupSwipeRefresh() {
        swipeRefresh = findViewById(R.id.swipeRefresh);
        swipeRefresh.setColorSchemeResources(R.color.colorAccent);
        swipeRefresh.setNestedScrollingEnabled(true);
        swipeRefresh.setEnabled(true);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadPlaylist();
            }
        });
    }

    /**
     * Shows the spinner first. onLoaded turns it off after a load, and this method turns it off
     * when there is no name or the load throws. An empty name leaves the previous pager content in
     * place.
     */
    private void reloadPlaylist() {
        swipeRefresh.setRefreshing(true);
        if (!TextUtils.isEmpty(currentPlaylistName)) {
            try {
                PlaylistLoader.load(currentPlaylistName, this);
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onLoaded(final ChannelList newPlayList) {
        swipeRefresh.setRefreshing(false);
        // A playlist that reports an error is still used: the dialog shows the message, and the
        // returned list still replaces the current one below.
        String messageErr = newPlayList.getError();
        if (!TextUtils.isEmpty(messageErr)) {
            new androidx.appcompat.app.AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setMessage(getResources().getString(R.string.parse_error_play_list) + "\n" + messageErr)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).show();
        }
        currentPlayList = newPlayList;
        if (newPlayList != null) {
            // A new adapter is built for each load. An offscreen limit of 2 keeps up to two tabs
            // on each side of the visible one alive.
            pagerAdapter = new GroupPagerAdapter(getSupportFragmentManager(), this, currentPlayList, favorites);
            viewPager.setOffscreenPageLimit(2);
            viewPager.setAdapter(pagerAdapter);
            tabLayout.setupWithViewPager(viewPager);
            int currentPage = getLastPage();
            // Restores the tab saved by onPageSelected only if it exists in this playlist. For
            // example, a saved 5 with 3 tabs leaves the pager where setAdapter put it.
            if (currentPage > 0 && currentPage < pagerAdapter.getCount()) {
                viewPager.setCurrentItem(currentPage);
            }
        }
    }

    @Override
    public void addFavorite(String favorite) {
        if (favorites == null) {
            favorites = new HashSet<String>();
        }
        favorites.add(favorite);
        FavoritesStore.saveFavorites(getPreferences(), favorites);
        refreshPager();
    }

    @Override
    public void removeFavorite(String key) {
        if (favorites != null) {
            favorites.remove(key);
            FavoritesStore.saveFavorites(getPreferences(), favorites);
            refreshPager();
        }
    }

    @Override
    public void save(String key, int value) {

    }
}
