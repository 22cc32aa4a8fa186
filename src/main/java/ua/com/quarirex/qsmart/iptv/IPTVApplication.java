package ua.com.quarirex.qsmart.iptv;

import android.app.Application;
import android.content.Context;

import d.d.a.a.a.c.c_2;
import d.d.a.a.b.b.b;
import d.d.a.b.d_2;
import d.d.a.b.e_2;
import d.d.a.b.j.g;

import ua.com.quarirex.qsmart.iptv.common.cache.CacheManager;
import ua.com.quarirex.qsmart.iptv.flow.FlowWindow;
import ua.com.quarirex.qsmart.iptv.flow.OwnStandOutWindow;

public class IPTVApplication extends Application {
    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    public static void setupImageLoader(Context context) {
        e_2.b config = new e_2.b(context);
        config.b(4);
        config.a(g.LIFO);
        config.a(new b(2 * 1024 * 1024));
        config.a(2 * 1024 * 1024);
        config.a(new d.d.a.a.a.b.b(
                d.d.a.c.e_2.c(context), null, new c_2()
        ));
        d_2.d().a(config.a());
        // logos that failed to load are remembered for three days
        CacheManager.getInstance().init(d.d.a.c.e_2.a(context, "failed-logos"), null, new c_2(), 259200L);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        IPTVApplication.setupImageLoader(getApplicationContext());
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        OwnStandOutWindow.stopWindow(appContext, FlowWindow.class);
    }
}
