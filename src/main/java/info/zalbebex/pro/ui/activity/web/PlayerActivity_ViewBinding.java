/*
 * Binds PlayerActivity's views and click handlers from an inflated layout, then releases them. The
 * constructor looks up each required view by id and assigns it to the activity's field. It also
 * wires the back, menu and player buttons to debounced listeners that call onBackPressed and
 * onClick. unbind nulls those activity fields, which is why the activity checks mWebView and
 * ll_loading for null, and it detaches the listeners.
 */
package info.zalbebex.pro.ui.activity.web;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import info.zalbebex.pro.R;
import info.zalbebex.pro.ui.view.MyWebView;
import info.zalbebex.pro.ui.view.RotateLoading;

public class PlayerActivity_ViewBinding implements Unbinder {

    /**
     * Activity being bound; unbind sets it to null to mark the binding as cleared.
     */
    private PlayerActivity target;
    /**
     * Button views kept so unbind can detach their listeners.
     */
    private View backButton;
    private View menuButton;
    private View playerButton;

    @UiThread
    public PlayerActivity_ViewBinding(PlayerActivity target, View source) {
        this.target = target;
        // findRequiredViewAsType fails when the id is missing or has another type; the quoted text
        // names the field in that error.
        target.fl_parent = Utils.findRequiredViewAsType(source, R.id.fl_parent,
                "field 'fl_parent'", FrameLayout.class);
        target.mWebView = Utils.findRequiredViewAsType(source, R.id.webview,
                "field 'mWebView'", MyWebView.class);
        target.rl_topbar = Utils.findRequiredViewAsType(source, R.id.rl_topbar,
                "field 'rl_topbar'", RelativeLayout.class);
        target.ll_loading = Utils.findRequiredViewAsType(source, R.id.ll_loading,
                "field 'll_loading'", LinearLayout.class);
        target.fl_mask = Utils.findRequiredViewAsType(source, R.id.fl_mask,
                "field 'fl_mask'", FrameLayout.class);
        target.rotateloading = Utils.findRequiredViewAsType(source, R.id.rotateloading,
                "field 'rotateloading'", RotateLoading.class);
        // The back button calls onBackPressed through a debouncing listener, which drops rapid
        // repeated taps.
        View backView = Utils.findRequiredView(source, R.id.iv_back, "method 'onBackPressed'");
        backButton = backView;
        backView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onBackPressed();
            }
        });
        // The menu and player buttons share onClick, which branches on the view id.
        View menuView = Utils.findRequiredView(source, R.id.iv_menu, "method 'onClick'");
        menuButton = menuView;
        menuView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        View playerView = Utils.findRequiredView(source, R.id.iv_player, "method 'onClick'");
        playerButton = playerView;
        playerView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        PlayerActivity target = this.target;
        // A second call throws instead of clearing again.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.fl_parent = null;
        target.mWebView = null;
        target.rl_topbar = null;
        target.ll_loading = null;
        target.fl_mask = null;
        target.rotateloading = null;
        backButton.setOnClickListener(null);
        backButton = null;
        menuButton.setOnClickListener(null);
        menuButton = null;
        playerButton.setOnClickListener(null);
        playerButton = null;
    }
}
