package info.zalbebex.pro.start;

import info.zalbebex.pro.ui.activity.SplashActivity;

/**
 * 闪屏页，行为与 SplashActivity 相同
 *
 */
public class sp3 extends SplashActivity {


}
