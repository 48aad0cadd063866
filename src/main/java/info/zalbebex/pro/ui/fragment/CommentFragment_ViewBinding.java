/*
 * Binds CommentFragment's view fields to views found in its inflated layout and connects the
 * tv_add click to showCommentLayout; unbind reverses this. Every lookup is required, so a layout
 * lacking one of the ids throws while binding.
 */
package info.zalbebex.pro.ui.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import info.zalbebex.pro.R;

public class CommentFragment_ViewBinding implements Unbinder {
    private CommentFragment target;

    /**
     * Kept so unbind can remove the click listener it set.
     */
    private View viewTvAdd;

    @UiThread
    public CommentFragment_ViewBinding(CommentFragment target, View source) {
        this.target = target;

        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
        target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SwipeRefreshLayout.class);
        View view = Utils.findRequiredView(source, R.id.tv_add, "field 'tv_add' and method 'showCommentLayout'");
        target.tv_add = Utils.castView(view, R.id.tv_add, "field 'tv_add'", TextView.class);
        viewTvAdd = view;
        // The debouncing listener filters out rapid repeat taps before calling showCommentLayout.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.showCommentLayout();
            }
        });
        target.viewLine = Utils.findRequiredView(source, R.id.view_line, "field 'viewLine'");
    }

    @Override
    @CallSuper
    public void unbind() {
        CommentFragment target = this.target;
        // A second unbind throws, because the first call cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After these fields become null, the fragment's callbacks detect a destroyed view through
        // their null checks on refreshLayout and recyclerView.
        target.recyclerView = null;
        target.refreshLayout = null;
        target.tv_add = null;
        target.viewLine = null;

        viewTvAdd.setOnClickListener(null);
        viewTvAdd = null;
    }
}
