/*
 * Connects the tv_hint view in a ScreeningActivity layout to the activity's showHint method
 * through a debouncing click listener, and undoes that in unbind. The constructor runs on the UI
 * thread with the root view as source, and unbind may be called once.
 */
package info.zalbebex.pro.util.androidupnp.ui;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import info.zalbebex.pro.R;

public class ScreeningActivity_ViewBinding implements Unbinder {
    private ScreeningActivity target;

    private View hintView;

    @UiThread
    public ScreeningActivity_ViewBinding(ScreeningActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws, using this description, if tv_hint is absent from source.
        view = Utils.findRequiredView(source, R.id.tv_hint, "method 'showHint'");
        hintView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.showHint();
            }
        });

    }

    @Override
    @CallSuper
    public void unbind() {
        // A second unbind throws because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        // Removing the listener drops the anonymous class's captured reference to the activity.
        hintView.setOnClickListener(null);
        hintView = null;
    }
}
