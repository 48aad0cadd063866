/*
 * Binds six views from a LocalSearchFragment layout to the fragment's fields and clears them
 * again. The constructor looks up each view by id in the source view and casts it to the field's
 * type. unbind() nulls the stored target before the fields, so it can run only once and a second
 * call throws IllegalStateException.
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

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import info.zalbebex.pro.R;

/**
 * LocalSearchFragment 视图绑定类
 * 通过 ButterKnife 进行视图绑定
 */
public class LocalSearchFragment_ViewBinding implements Unbinder {
    /**
     * The fragment whose fields were filled; it is null once unbind() has run, and the check in
     * unbind() relies on that.
     */
    private LocalSearchFragment target;

    @UiThread
    public LocalSearchFragment_ViewBinding(LocalSearchFragment target, View source) {
        this.target = target;

        // Utils.findRequiredViewAsType throws when the id is absent from source or names a view of
        // another type, and the quoted field name appears in that error.
        target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout,
                "field 'refreshLayout'", SwipeRefreshLayout.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView,
                "field 'recyclerView'", RecyclerView.class);
        target.rv_resource = Utils.findRequiredViewAsType(source, R.id.rv_resource,
                "field 'rv_resource'", RecyclerView.class);
        target.ll_parent = Utils.findRequiredViewAsType(source, R.id.ll_parent,
                "field 'll_parent'", LinearLayout.class);
        target.layout_empty = Utils.findRequiredViewAsType(source, R.id.layout_empty,
                "field 'layout_empty'", LinearLayout.class);
        target.fabRuleManager = Utils.findRequiredViewAsType(source, R.id.fab_rule_manager,
                "field 'fabRuleManager'", FloatingActionButton.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        LocalSearchFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target before the fields means a repeated unbind() fails at the check above
        // instead of touching the fragment again.
        this.target = null;

        target.refreshLayout = null;
        target.recyclerView = null;
        target.rv_resource = null;
        target.ll_parent = null;
        target.layout_empty = null;
        target.fabRuleManager = null;
    }
}
