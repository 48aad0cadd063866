package info.zalbebex.pro.ui.view.floatUtil;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * Shows the floating window when one of the app's activities comes to the front: any activity
 * when filterTargets is null, else only the listed activity classes. With showFlag (desktop show)
 * the window is shown at once as well, without waiting for an activity.
 */
class FloatLifecycle implements Application.ActivityLifecycleCallbacks {

    private final Application application;
    private final Class<?>[] filterTargets;
    private final LifecycleListener listener;

    FloatLifecycle(Context context, boolean showFlag, Class<?>[] filterTargets, LifecycleListener listener) {
        this.filterTargets = filterTargets;
        this.listener = listener;
        this.application = (Application) context.getApplicationContext();
        application.registerActivityLifecycleCallbacks(this);
        if (showFlag) {
            listener.onShow();
        }
    }

    /**
     * Stops following the activities; called when the window is removed for good.
     */
    void unregister() {
        application.unregisterActivityLifecycleCallbacks(this);
    }

    private boolean isAllowed(Activity activity) {
        if (filterTargets == null) {
            return true;
        }
        for (Class<?> target : filterTargets) {
            if (target.isInstance(activity)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (isAllowed(activity)) {
            listener.onShow();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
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
    }
}
