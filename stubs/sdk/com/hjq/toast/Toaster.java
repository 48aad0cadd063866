// Stand-in for Toaster (not served): shows toasts through android.widget.Toast, with the
// style's layout as the toast's view.
package com.hjq.toast;

import android.app.Application;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

public class Toaster {
    private static Application application;

    public static void init(Application app) {
        application = app;
    }

    /** Shows params; call on the main thread. Fails when init has not run. */
    public static void show(ToastParams params) {
        if (application == null) {
            throw new IllegalStateException("Toaster.init has not been called");
        }
        if (TextUtils.isEmpty(params.text)) {
            return;
        }
        int duration = params.duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        if (params.style == null) {
            Toast.makeText(application, params.text, duration).show();
            return;
        }
        View view = params.style.createView(application);
        TextView message = view.findViewById(android.R.id.message);
        if (message == null) {
            message = findTextView(view);
        }
        if (message != null) {
            message.setText(params.text);
        }
        Toast toast = new Toast(application);
        toast.setView(view);
        toast.setDuration(duration);
        toast.setGravity(params.style.getGravity(), params.style.getXOffset(), params.style.getYOffset());
        toast.show();
    }

    private static TextView findTextView(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findTextView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
