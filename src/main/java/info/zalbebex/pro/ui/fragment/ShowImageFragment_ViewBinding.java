/*
 * Binds views from an inflated ShowImageFragment layout onto that fragment's fields and routes
 * three of those views' clicks back into the fragment. The constructor looks each id up in
 * `source`, casts it to the field's declared type and assigns it. For `cl_parent`, `iv_refresh`
 * and `tv_switch_api` it also installs a debouncing click listener. unbind() reverses this by
 * nulling every bound field and detaching those three listeners, so it must run after the
 * constructor and only once.
 */
package info.zalbebex.pro.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.widget.QMUILoadingView;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.widget.NativeAdContainer;

import info.zalbebex.pro.R;
import info.zalbebex.pro.ui.view.ShortVideoPlayer;

public class ShowImageFragment_ViewBinding implements Unbinder {
    private ShowImageFragment target;

    /**
     * These three views are held here only so that unbind() can detach their click listeners; they
     * are not stored anywhere else in this class.
     */
    private View viewClParent;

    private View viewIvRefresh;

    private View viewTvSwitchApi;

    @UiThread
    public ShowImageFragment_ViewBinding(final ShowImageFragment target, View source) {
        this.target = target;

        View view;
        // The description string names the field and the method, and ButterKnife puts it in the
        // error it raises when the id is absent from `source`.
        view = Utils.findRequiredView(source, R.id.cl_parent, "field 'cl_parent' and method 'onClick'");
        target.cl_parent = Utils.castView(view, R.id.cl_parent, "field 'cl_parent'", ConstraintLayout.class);
        viewClParent = view;
        // DebouncingOnClickListener collapses rapid repeat taps into a single doClick call.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // `cl_parent` and `tv_switch_api` both forward to the same onClick(View), so the
                // fragment has to tell them apart by the view it receives.
                target.onClick(v);
            }
        });
        target.tv_resolution = Utils.findRequiredViewAsType(source, R.id.tv_resolution, "field 'tv_resolution'", TextView.class);
        target.loadingView = Utils.findRequiredViewAsType(source, R.id.loadingView, "field 'loadingView'", QMUILoadingView.class);
        view = Utils.findRequiredView(source, R.id.iv_refresh, "field 'iv_refresh' and method 'refreshImage'");
        target.iv_refresh = Utils.castView(view, R.id.iv_refresh, "field 'iv_refresh'", ImageView.class);
        viewIvRefresh = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // refreshImage takes no argument, unlike onClick, so the clicked view is not
                // passed on.
                target.refreshImage();
            }
        });
        target.nativeAdContainer = Utils.findRequiredViewAsType(source, R.id.nativeAdContainer, "field 'nativeAdContainer'", NativeAdContainer.class);
        target.iv_ad = Utils.findRequiredViewAsType(source, R.id.iv_ad, "field 'iv_ad'", ImageView.class);
        target.mMediaView = Utils.findRequiredViewAsType(source, R.id.mMediaView, "field 'mMediaView'", MediaView.class);
        target.rl_ad_parent = Utils.findRequiredViewAsType(source, R.id.rl_ad_parent, "field 'rl_ad_parent'", RelativeLayout.class);
        target.videoPlayer = Utils.findRequiredViewAsType(source, R.id.videoPlayer, "field 'videoPlayer'", ShortVideoPlayer.class);
        target.btn_download = Utils.findRequiredViewAsType(source, R.id.btn_download, "field 'btn_download'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.tv_switch_api, "field 'tv_switch_api' and method 'onClick'");
        target.tv_switch_api = Utils.castView(view, R.id.tv_switch_api, "field 'tv_switch_api'", TextView.class);
        viewTvSwitchApi = view;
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
        ShowImageFragment target = this.target;
        // Clearing `this.target` first means a second unbind() call fails here instead of nulling
        // fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.cl_parent = null;
        target.tv_resolution = null;
        target.loadingView = null;
        target.iv_refresh = null;
        target.nativeAdContainer = null;
        target.iv_ad = null;
        target.mMediaView = null;
        target.rl_ad_parent = null;
        target.videoPlayer = null;
        target.btn_download = null;
        target.tv_switch_api = null;

        // These fields are dereferenced without null checks because the constructor always assigns
        // all three.
        viewClParent.setOnClickListener(null);
        viewClParent = null;
        viewIvRefresh.setOnClickListener(null);
        viewIvRefresh = null;
        viewTvSwitchApi.setOnClickListener(null);
        viewTvSwitchApi = null;
    }
}
