/*
 * Connects CommentManageFragment's view fields to the inflated layout: the constructor looks up
 * refreshLayout and recyclerView by id in source and assigns them, and unbind sets both back to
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

public class CommentManageFragment_ViewBinding implements Unbinder {
    private CommentManageFragment fragment;

    @UiThread
    public CommentManageFragment_ViewBinding(CommentManageFragment fragment, View source) {
        this.fragment = fragment;
        // findRequiredViewAsType throws if the id is absent or the view is not of the given type.
        fragment.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SwipeRefreshLayout.class);
        fragment.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CommentManageFragment fragment = this.fragment;
        // Unbinding is allowed once; this binding drops its fragment reference, so a second call
        // throws.
        if (fragment == null) throw new IllegalStateException("Bindings already cleared.");

        this.fragment = null;

        fragment.refreshLayout = null;
        fragment.recyclerView = null;
    }
}
