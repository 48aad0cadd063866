/*
 * Splash screen that behaves as SplashActivity; its initData only passes the saved state on to the
 * parent's version.
 */
package info.zalbebex.pro.start;

import android.os.Bundle;

import androidx.annotation.Nullable;

import info.zalbebex.pro.ui.activity.SplashActivity;

/**
 * 闪屏页，行为与 SplashActivity 相同
 *
 */
public class SplashActivity1 extends SplashActivity {

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        super.initData(savedInstanceState);
    }
}
