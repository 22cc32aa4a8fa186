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
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;

import d.c.c.r.f;
import d.c.c.r.g;
import d.c.c.r.h;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import ua.com.quarirex.qsmart.iptv.IPTVApplication;
import ua.com.quarirex.qsmart.iptv.R;
import ua.com.quarirex.qsmart.iptv.adapters.ChannelsPagerAdapter;
import ua.com.quarirex.qsmart.iptv.common.BillingManager;
import ua.com.quarirex.qsmart.iptv.fragments.ChannelsFragment;
import ua.com.quarirex.qsmart.iptv.playlist.ChannelList;
import ua.com.quarirex.qsmart.iptv.playlist.PlaylistLoader;
import ua.com.quarirex.qsmart.iptv.utils.FavoritesStore;
import ua.com.quarirex.qsmart.iptv.utils.StreamLauncher;

public class MainActivity extends OverlayBaseActivity implements PlaylistLoader.OnPlaylistLoadedListener, BillingManager.PurchaseStorage, ChannelsFragment.OnFavoriteChangeListener {
    public static ChannelList currentPlayList;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ChannelsPagerAdapter pagerAdapter;
    private String currentPlaylistName;
    private HashSet<String> favorites;
    private d.c.c.b drawer = null;
    private BillingManager billing;
    private SwipeRefreshLayout swipeRefresh;
    private String intentUrl;
    private BroadcastReceiver actionReceiver;
    private SearchView searchView;
    private MenuItem searchMenuItem;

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
                    intentUrl = null;
                }
            }
        }
        // read saved playlists; open the first one if none is current
        ArrayList<String> playlists = getPlaylists();
        currentPlaylistName = !TextUtils.isEmpty(intentUrl) ? intentUrl : getPreferences().getString("current_playlist", playlists.size() > 0 ? playlists.get(0) : "");
        populateDrawer(playlists);
        j().a(currentPlaylistName);
        reloadPlaylist();
        return playlists.size();
    }

    private void refreshPager() {
        pagerAdapter.c();
    }

    private void showEmptyPlaylistDialog() {
        new androidx.appcompat.app.d_2.a(this)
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

    private void showPremiumPurchase() {
        if (billing.isPurchaseHistoryRestored()) {
            billing.getBillingProcessor().a(this, "premium_year");
        }
    }

    private void setupDrawer(Bundle savedInstanceState) {
        Toolbar toolbar = getToolbar();
        j().d(true);
        j().e(false);
        d.c.c.c_2 builder = new d.c.c.c_2();
        builder.a(this);
        builder.a(toolbar);
        builder.a(true);
        builder.c(R.layout.drawer_header);
        builder.a(savedInstanceState);
        builder.b(R.layout.material_drawer_fits_not);
        builder.c(false);
        builder.b(true);
        builder.a(-1L);
        drawer = builder.a();
        populateDrawer((ArrayList<String>) null);
    }

    private void populateDrawer(ArrayList<String> playlists) {
        drawer.b();
        List playListsItems = new ArrayList<>();
        if (playlists != null) {
            for (String playlist : playlists) {
                d.c.c.r.b playListItem = new h();
                playListItem.a(playlist);
                d.c.c.r.b playListItemIcon = (g) playListItem;
                playListItemIcon.a(3);
                d.c.c.r.a playListItemName = (g) playListItemIcon;
                playListItemName.a(playlist);
                d.c.c.r.a playListItemCurrent = (g) playListItemName;
                playListItemCurrent.a(playlist.equals(currentPlaylistName));
                d.c.c.r.a playListItemClick = (g) playListItemCurrent;
                playListItemClick.a(new d.c.c.b.a() {
                    @Override
                    public boolean a(View view, int i, d.c.c.r.i.a iDrawerItem) {
                        String name = (String) iDrawerItem.getTag();
                        if (TextUtils.isEmpty(name)) {
                            return false;
                        }
                        selectPlaylist(name);
                        drawer.a();
                        return true;
                    }
                });
                playListsItems.add(playListItemClick);
            }
        }
        d.c.c.r.b editPlaylistItem = new h();
        editPlaylistItem.b(R.string.edit_item);
        d.c.c.r.b editPlaylistItemIcon = (g) editPlaylistItem;
        editPlaylistItemIcon.a(FontAwesome.a.faw_pencil);
        d.c.c.r.a editPlaylistItemNoSelect = (g) editPlaylistItemIcon;
        editPlaylistItemNoSelect.c(false);
        d.c.c.r.b editPlaylistItemPos = (g) editPlaylistItemNoSelect;
        editPlaylistItemPos.a(2);
        d.c.c.r.a editPlaylistItemClick = (g) editPlaylistItemPos;
        editPlaylistItemClick.a(new d.c.c.b.a() {
            @Override
            public boolean a(View view, int i, d.c.c.r.i.a iDrawerItem) {
                Intent intent = new Intent(MainActivity.this, PlayListsActivity.class);
                startActivity(intent);
                drawer.a();
                return true;
            }
        });
        playListsItems.add(editPlaylistItemClick);
        d.c.c.b menuDrawer = drawer;
        d.c.c.r.b playlistItem = new f();
        playlistItem.b(R.string.playlists);
        d.c.c.r.a playlistItemId = (f) playlistItem;
        playlistItemId.a((long) R.id.playlists_item);
        d.c.c.r.b playlistItemIcon = (f) playlistItemId;
        playlistItemIcon.a(FontAwesome.a.faw_file_video_o);
        d.c.c.r.a playlistItemNoSelect = (f) playlistItemIcon;
        playlistItemNoSelect.c(false);
        d.c.c.r.a playlistItemSub = (f) playlistItemNoSelect;
        playlistItemSub.a(playListsItems);
        d.c.c.r.a playlistItemExpand = (f) playlistItemSub;
        playlistItemExpand.b(true);
        menuDrawer.a((d.c.c.r.i.a) playlistItemExpand);
        d.c.c.r.b settingsItem = new g();
        settingsItem.b(R.string.setting_item);
        d.c.c.r.b settingsItemIcon = (g) settingsItem;
        settingsItemIcon.a(FontAwesome.a.faw_cog);
        d.c.c.r.a settingsItemNoSelect = (g) settingsItemIcon;
        settingsItemNoSelect.c(false);
        d.c.c.r.a settingsItemClick = (g) settingsItemNoSelect;
        settingsItemClick.a(new d.c.c.b.a() {
            @Override
            public boolean a(View view, int i, d.c.c.r.i.a iDrawerItem) {
                Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
                MainActivity.this.startActivityForResult(intent, 1);
                drawer.a();
                return true;
            }
        });
        menuDrawer.a((d.c.c.r.i.a) settingsItemClick);
        if (!BillingManager.isPremium) {
            d.c.c.b premiumDrawer = drawer;
            d.c.c.r.b removeAdvItem = new g();
            removeAdvItem.b(R.string.remove_adv);
            d.c.c.r.b removeAdvItemIcon = (g) removeAdvItem;
            removeAdvItemIcon.a(FontAwesome.a.faw_money);
            d.c.c.r.a removeAdvItemNoSelect = (g) removeAdvItemIcon;
            removeAdvItemNoSelect.c(false);
            d.c.c.r.a removeAdvItemClick = (g) removeAdvItemNoSelect;
            removeAdvItemClick.a(new d.c.c.b.a() {
                @Override
                public boolean a(View view, int i, d.c.c.r.i.a iDrawerItem) {
                    showPremiumPurchase();
                    drawer.a();
                    return true;
                }
            });
            premiumDrawer.a((d.c.c.r.i.a) removeAdvItemClick);
        }
    }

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
            j().a(currentPlaylistName);
        }
        reloadPlaylist();
    }

    private void saveLastPage(int page) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putInt("last_page", page);
        editor.commit();
    }

    private int getLastPage() {
        return getPreferences().getInt("last_page", 1);
    }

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
        if (!billing.getBillingProcessor().a(requestCode, resultCode, data)) {
            if (requestCode == 1 && resultCode == 1) {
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
        if (favorites == null) favorites = new HashSet<String>();
        viewPager = findViewById(R.id.TaskListPager);
        tabLayout = findViewById(R.id.tabs);
        viewPager.a(new ViewPager.j() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                saveLastPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                swipeRefresh.setEnabled(state == ViewPager.SCROLL_STATE_IDLE);
            }
        });
        AppBarLayout abl = findViewById(R.id.abl_top);
        abl.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                int size = appBarLayout.getTotalScrollRange();
                int y = size + i;
                CoordinatorLayout.f params = (CoordinatorLayout.f) swipeRefresh.getLayoutParams();
                params.bottomMargin = y;
                swipeRefresh.setLayoutParams(params);
            }
        });
        setupDrawer(savedInstanceState);
        setupSwipeRefresh();
        registerActionReceiver();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        searchMenuItem = menu.findItem(R.id.menu_search);
        searchView = (SearchView) c.g.k.g.a(searchMenuItem);
        if (searchView != null) {
            searchView.setOnQueryTextListener(new SearchView.m() {
                @Override
                public boolean a(String s) {
                    if (pagerAdapter != null) {
                        pagerAdapter.filter(s);
                    }
                    return true;
                }

                @Override
                public boolean b(String s) {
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
        if (initPlaylists() == 0) {
            showEmptyPlaylistDialog();
        }
    }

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
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(actionReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(actionReceiver, intentFilter);
        }
    }

    private void setupSwipeRefresh() {
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        swipeRefresh.setColorSchemeResources(R.color.colorAccent);
        swipeRefresh.setNestedScrollingEnabled(true);
        swipeRefresh.setEnabled(true);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.j() {
            @Override
            public void a() {
                reloadPlaylist();
            }
        });
    }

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
    public void onPlaylistLoaded(final ChannelList newPlayList) {
        swipeRefresh.setRefreshing(false);
        String messageErr = newPlayList.getErrorMessage();
        if (!TextUtils.isEmpty(messageErr)) {
            new androidx.appcompat.app.d_2.a(this)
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
            pagerAdapter = new ChannelsPagerAdapter(f(), this, currentPlayList, favorites);
            viewPager.setOffscreenPageLimit(2);
            viewPager.setAdapter(pagerAdapter);
            tabLayout.setupWithViewPager(viewPager);
            int currentPage = getLastPage();
            if (currentPage > 0 && currentPage < pagerAdapter.a()) {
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
