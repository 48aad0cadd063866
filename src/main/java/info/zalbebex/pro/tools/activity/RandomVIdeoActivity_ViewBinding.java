/*
 * Connects a RandomVIdeoActivity to its layout: the constructor finds the toolbar and video player
 * by id and assigns them into the activity's fields, then routes clicks on the save and refresh
 * buttons to the activity's onClick. The two button views are kept so unbind can detach their
 * listeners. unbind clears the fields and listeners and may run only once, because a second call
 * finds target null and throws.
 */
package info.zalbebex.pro.tools.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import info.zalbebex.pro.R;
import info.zalbebex.pro.ui.view.ShortVideoPlayer;

public class RandomVIdeoActivity_ViewBinding implements Unbinder {
    private RandomVIdeoActivity target;

    private View viewBtnSave;
    private View viewBtnRefresh;

    @UiThread
    public RandomVIdeoActivity_ViewBinding(final RandomVIdeoActivity target, View source) {
        this.target = target;

        View view;
        target.mToolBar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolBar'", Toolbar.class);
        // Throws if the view with id videoPlayer is absent or is not a ShortVideoPlayer.
        target.videoPlayer = Utils.findRequiredViewAsType(source, R.id.videoPlayer, "field 'videoPlayer'", ShortVideoPlayer.class);
        view = Utils.findRequiredView(source, R.id.btn_save, "method 'onClick'");
        viewBtnSave = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_refresh, "method 'onClick'");
        viewBtnRefresh = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        RandomVIdeoActivity target = this.target;
        // Clearing target first is what makes a repeated unbind fail here instead of clearing
        // twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mToolBar = null;
        // After this the activity's videoPlayer is null, which its release code checks for.
        target.videoPlayer = null;

        viewBtnSave.setOnClickListener(null);
        viewBtnSave = null;
        viewBtnRefresh.setOnClickListener(null);
        viewBtnRefresh = null;
    }
}
