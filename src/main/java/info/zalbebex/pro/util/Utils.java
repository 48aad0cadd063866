package info.zalbebex.pro.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.google.gson.Gson;

import info.zalbebex.pro.db.DaoMaster;
import info.zalbebex.pro.db.DaoSession;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * App-wide holder of the Application, the activity in front, one Gson and the greenDAO session.
 * init(Application) must run first, from the Application's onCreate.
 */
public final class Utils {

    /**
     * Origin of the comic mirror chosen last in the reader; empty until one is picked.
     */
    public static String DOMAIN = "";

    private static Application app;
    private static WeakReference<Activity> currentActivity = new WeakReference<>(null);
    private static final Gson GSON = new Gson();
    private static DaoSession daoSession;

    private Utils() {
    }

    /**
     * Keeps the Application and follows the activities, so the resumed one is known.
     */
    public static void init(Application application) {
        app = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                currentActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Forget the activity once it is gone, so no destroyed context is handed out.
                if (currentActivity.get() == activity) {
                    currentActivity = new WeakReference<>(null);
                }
            }
        });
    }

    public static Application getApp() {
        return app;
    }

    public static Context getContext() {
        return app;
    }

    /**
     * The activity in front, or the Application when none is alive.
     */
    public static Context getCurrentContext() {
        return g();
    }

    /**
     * Same as getCurrentContext: the current activity if it is still alive, else the Application.
     */
    public static Context g() {
        Activity activity = currentActivity.get();
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            return activity;
        }
        return app;
    }

    public static Gson getGson() {
        return GSON;
    }

    /**
     * The app's cache folder: the external one when storage is mounted, else the internal one.
     */
    public static File getAppCacheDir() {
        File dir = app.getExternalCacheDir();
        return dir != null ? dir : app.getCacheDir();
    }

    /**
     * Opens the database on first use and keeps one session for the process.
     */
    public static synchronized DaoSession getDaoSession() {
        if (daoSession == null) {
            DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(app, "zalbebex.db");
            daoSession = new DaoMaster(helper.getWritableDb()).newSession();
        }
        return daoSession;
    }
}
