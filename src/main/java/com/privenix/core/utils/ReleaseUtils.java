package com.privenix.core.utils;

import android.app.Dialog;
import android.widget.PopupWindow;

import androidx.fragment.app.DialogFragment;

/**
 * Closes what a screen leaves open when it goes away. Nulls and things already closed are skipped.
 */
public class ReleaseUtils {

    public static void release(Object... objects) {
        if (objects == null) {
            return;
        }
        for (Object object : objects) {
            try {
                if (object instanceof Dialog) {
                    Dialog dialog = (Dialog) object;
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } else if (object instanceof PopupWindow) {
                    PopupWindow popupWindow = (PopupWindow) object;
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                } else if (object instanceof DialogFragment) {
                    DialogFragment fragment = (DialogFragment) object;
                    if (fragment.isAdded()) {
                        fragment.dismissAllowingStateLoss();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
