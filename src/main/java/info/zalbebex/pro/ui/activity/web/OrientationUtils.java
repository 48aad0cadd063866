/*
 * Tracks device rotation with an OrientationEventListener and requests portrait, landscape or
 * reverse landscape on the Activity. The constructor creates and enables the listener.
 * disableListener or setEnabled(false) stops it, and setEnabled(true) restarts it. Each callback
 * maps the angle to one of three bands. orientationState records the last band acted on, so the
 * same orientation is not requested again on every callback. The lock flags and fullscreenEnabled
 * gate which changes are allowed.
 */
package info.zalbebex.pro.ui.activity.web;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.provider.Settings;
import android.view.OrientationEventListener;

import com.privenix.core.utils.LogUtils;

import info.zalbebex.pro.util.cache.PlayerCache;

public class OrientationUtils {

    private boolean landscapeLocked = false;
    private boolean portraitLocked = false;
    private boolean reverseLocked;
    private boolean enabled = true;
    private boolean fullscreenEnabled = true;
    // 0: 竖屏, 1: 横屏, 2: 反向横屏
    private int orientationState;
    private int requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    private OrientationEventListener orientationListener;
    private Activity activity;

    public OrientationUtils(Activity activity) {
        this.activity = activity;
        initOrientationListener();
    }

    private void initOrientationListener() {
        orientationListener = new OrientationEventListener(activity.getApplicationContext()) {
            @Override
            public void onOrientationChanged(int rotation) {
                LogUtils.log("rotation: " + rotation);
                // The system auto-rotate setting is read again on every callback, so toggling it
                // takes effect immediately.
                boolean canRotate = Settings.System.getInt(getActivity().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
                // When auto-rotate is off, the callback goes on only if fullscreenEnabled is false
                // and PlayerCache.getRotate() is true. Even then, the portrait band stops at the
                // !canRotate check below, so the screen can turn to landscape but not back.
                if (!canRotate && isFullscreenEnabled()) {
                    return;
                }
                if (!canRotate && !PlayerCache.getRotate()) {
                    return;
                }

                // Portrait band: 0–30 or 340 and up. The listener's -1 for a flat device falls in
                // no band.
                if ((rotation >= 0 && rotation <= 30) || (rotation >= 340)) {
                    if (isLandscapeLocked()) {
                        if (getOrientationState() > 0 && !isPortraitLocked()) {
                            return;
                        }

                        setReverseLocked(true);
                        setLandscapeLocked(false);
                        setOrientationState(0);
                    } else {
                        if (!canRotate) return;
                        // Portrait is requested only when leaving a landscape state, e.g. state 1
                        // at rotation 10 requests portrait and sets state 0.
                        if (getOrientationState() > 0) {
                            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            setOrientationState(0);
                            setLandscapeLocked(false);
                        }
                    }
                } else if ((rotation >= 230) && (rotation <= 300)) {
                    if (isLandscapeLocked()) {
                        if ((getOrientationState() != 1) && !isReverseLocked()) {
                            return;
                        }

                        setPortraitLocked(true);
                        setLandscapeLocked(false);
                        setOrientationState(1);
                    } else {
                        // Already in landscape: returning here avoids calling
                        // setRequestedOrientation again on each callback.
                        if (getOrientationState() == 1) {
                            return;
                        }

                        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        setOrientationState(1);
                        setLandscapeLocked(false);
                    }
                } else if ((rotation > 70) && (rotation < 95)) {
                    if (isLandscapeLocked()) {
                        if ((getOrientationState() != 2) && !isReverseLocked()) {
                            return;
                        }

                        setPortraitLocked(true);
                        setLandscapeLocked(false);
                        setOrientationState(2);
                    } else {
                        if (getOrientationState() == 2) {
                            return;
                        }
                        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                        setOrientationState(2);
                        setLandscapeLocked(false);
                    }
                }
            }
        };
        orientationListener.enable();
    }

    public void disableListener() {
        if (orientationListener != null) {
            orientationListener.disable();
        }
    }

    private boolean isPortraitLocked() {
        return portraitLocked;
    }

    private void setPortraitLocked(boolean portraitLocked) {
        this.portraitLocked = portraitLocked;
    }

    private boolean isLandscapeLocked() {
        return landscapeLocked;
    }

    private void setLandscapeLocked(boolean landscapeLocked) {
        this.landscapeLocked = landscapeLocked;
    }

    private boolean isReverseLocked() {
        return reverseLocked;
    }

    private void setReverseLocked(boolean reverseLocked) {
        this.reverseLocked = reverseLocked;
    }

    private boolean isFullscreenEnabled() {
        return fullscreenEnabled;
    }

    /**
     * Only matters when system auto-rotate is off, where true (the default) blocks all rotation
     * handling.
     */
    public void setFullscreenEnabled(boolean fullscreenEnabled) {
        this.fullscreenEnabled = fullscreenEnabled;
    }

    /**
     * orientationListener is always set by the constructor, so no null check is made here.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (enabled) {
            this.orientationListener.enable();
        } else {
            this.orientationListener.disable();
        }
    }


    private int getOrientationState() {
        return orientationState;
    }

    private void setOrientationState(int orientationState) {
        this.orientationState = orientationState;
    }


    private Activity getActivity() {
        return activity;
    }

}
