/*
 * Butter Knife binding for ShortTvFragment2: the constructor finds the list and refresh views in
 * the layout root and assigns them to the fragment's fields, and unbind sets those fields back to
 * null.
 */
package info.zalbebex.pro.ui.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import info.zalbebex.pro.R;

public class ShortTvFragment2_ViewBinding implements Unbinder {
    private ShortTvFragment2 target;

    @UiThread
    public ShortTvFragment2_ViewBinding(ShortTvFragment2 target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if a view with this id is missing or has a different type.
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
        target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SwipeRefreshLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ShortTvFragment2 target = this.target;
        // target is cleared on the first unbind, so a second call throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerView = null;
        target.refreshLayout = null;
    }
}
