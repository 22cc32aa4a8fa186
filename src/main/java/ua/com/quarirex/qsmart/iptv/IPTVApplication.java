/*
 * Sets up process-wide state when the app starts. It keeps the application context in a static
 * field for code that has no context of its own. It also configures the shared image loader and
 * the failed-logo cache before any activity runs. On termination it stops the floating playback
 * window.
 */
package ua.com.quarirex.qsmart.iptv;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import ua.com.quarirex.qsmart.iptv.common.cache.CacheManager;
import ua.com.quarirex.qsmart.iptv.flow.FlowWindow;
import ua.com.quarirex.qsmart.iptv.flow.OwnStandOutWindow;

public class IPTVApplication extends Application {
    /**
     * Assigned in onCreate; getAppContext returns null if it is called before that assignment.
     */
    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Must run before any ImageLoader display call, since ImageLoader.getInstance() needs init
     * first. Four worker threads take tasks last-in-first-out, so the most recently requested
     * images load first.
     */
    public static void setupImageLoader(Context context) {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        config.threadPoolSize(4);
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        // 2 * 1024 * 1024 = 2,097,152 bytes of decoded bitmaps are kept in memory. The disk cache
        // below has no size limit and names each file by the MD5 of its image URI.
        config.memoryCache(new LruMemoryCache(2 * 1024 * 1024));
        config.memoryCacheSize(2 * 1024 * 1024);
        config.diskCache(new UnlimitedDiskCache(
                StorageUtils.getCacheDirectory(context), null, new Md5FileNameGenerator()
        ));
        ImageLoader.getInstance().init(config.build());
        // logos that failed to load are remembered for three days
        CacheManager.getInstance().init(StorageUtils.getIndividualCacheDirectory(context, "failed-logos"), null, new Md5FileNameGenerator(), 259200L);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the image loader is set up, so getAppContext is non-null for the rest of
        // startup.
        appContext = getApplicationContext();
        IPTVApplication.setupImageLoader(getApplicationContext());
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        OwnStandOutWindow.stopWindow(appContext, FlowWindow.class);
    }
}
