/*
 * Binds four views from PanSearchFragment's layout (the item list, the group list, the refresh
 * layout and the parent row) to its fields, and unbind() nulls them again. The stored target is
 * cleared first, so a second unbind() throws IllegalStateException instead of touching the
 * fragment.
 */
package info.zalbebex.pro.ui.fragment;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import info.zalbebex.pro.R;

/**
 * PanSearchFragment 的视图绑定类
 * 使用 ButterKnife 实现视图注入
 */
public class PanSearchFragment_ViewBinding implements Unbinder {
    private PanSearchFragment target;

    @UiThread
    public PanSearchFragment_ViewBinding(PanSearchFragment target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing or the view has a different type. The fragment's
        // initViews uses these fields without null checks, and its other methods check
        // refreshLayout and rv_resource for null.
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView,
                "field 'recyclerView'", RecyclerView.class);
        target.rv_resource = Utils.findRequiredViewAsType(source, R.id.rv_resource,
                "field 'rv_resource'", RecyclerView.class);
        target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout,
                "field 'refreshLayout'", SwipeRefreshLayout.class);
        target.ll_parent = Utils.findRequiredViewAsType(source, R.id.ll_parent,
                "field 'll_parent'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PanSearchFragment localTarget = this.target;
        if (localTarget == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        localTarget.recyclerView = null;
        localTarget.rv_resource = null;
        localTarget.refreshLayout = null;
        localTarget.ll_parent = null;
    }
}
