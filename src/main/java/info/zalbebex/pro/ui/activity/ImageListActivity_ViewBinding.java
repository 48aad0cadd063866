/*
 * Binds ImageListActivity's views by id and wires its close button, as a Butterknife Unbinder. The
 * constructor fills each view field of the activity and routes clicks on the close view to its
 * onClick. unbind nulls those fields and detaches the listener, and succeeds only once.
 */
package info.zalbebex.pro.ui.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import info.zalbebex.pro.R;
import info.zalbebex.pro.ui.view.RotateLoading;
import info.zalbebex.pro.ui.view.ZoomableRecyclerView;

public class ImageListActivity_ViewBinding implements Unbinder {
    private ImageListActivity target;

    private View closeView;

    /**
     * Must run on the main thread. Each lookup throws when its id is missing or the view has
     * another type, so the layout must hold every id bound here.
     */
    @UiThread
    public ImageListActivity_ViewBinding(ImageListActivity target, View source) {
        this.target = target;
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", ZoomableRecyclerView.class);
        target.fl_parent = Utils.findRequiredViewAsType(source, R.id.fl_parent, "field 'fl_parent'", FrameLayout.class);
        target.rl_bottom = Utils.findRequiredViewAsType(source, R.id.rl_bottom, "field 'rl_bottom'", RelativeLayout.class);
        target.rl_top = Utils.findRequiredViewAsType(source, R.id.rl_top, "field 'rl_top'", RelativeLayout.class);
        target.iv_view_mode = Utils.findRequiredViewAsType(source, R.id.iv_view_mode, "field 'iv_view_mode'", ImageView.class);
        target.tv_view_mode = Utils.findRequiredViewAsType(source, R.id.tv_view_mode, "field 'tv_view_mode'", TextView.class);
        target.rotateloading = Utils.findRequiredViewAsType(source, R.id.rotateloading, "field 'rotateloading'", RotateLoading.class);
        target.tv_hint = Utils.findRequiredViewAsType(source, R.id.tv_hint, "field 'tv_hint'", TextView.class);
        target.iv_fail = Utils.findRequiredViewAsType(source, R.id.iv_fail, "field 'iv_fail'", ImageView.class);
        target.ll_view_mode = Utils.findRequiredViewAsType(source, R.id.ll_view_mode, "field 'll_view_mode'", LinearLayout.class);
        // The close view is kept so unbind can detach its listener; the string names the bound
        // method in error text.
        closeView = Utils.findRequiredView(source, R.id.iv_close, "method 'onClick'");
        // DebouncingOnClickListener ignores further clicks until it re-enables, so a rapid double
        // tap calls onClick once.
        closeView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        // Reading and clearing target first makes a second unbind throw instead of running twice.
        ImageListActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Afterwards the activity's null checks on mRecyclerView make its show and post methods
        // return early.
        target.mRecyclerView = null;
        target.fl_parent = null;
        target.rl_bottom = null;
        target.rl_top = null;
        target.iv_view_mode = null;
        target.tv_view_mode = null;
        target.rotateloading = null;
        target.tv_hint = null;
        target.iv_fail = null;
        target.ll_view_mode = null;

        // Detaching the listener drops the close view's reference to this binding and its
        // activity.
        closeView.setOnClickListener(null);
        closeView = null;
    }
}
