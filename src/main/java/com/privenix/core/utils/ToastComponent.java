package com.privenix.core.utils;

/**
 * Plain toast; hands on to the app's info toast.
 */
public class ToastComponent {

    public static void show(String msg) {
        info.zalbebex.pro.util.ToastComponent.showInfo(msg);
    }
}
