/*
 * Binds an AnimeUpdateActivity's toolbar, RecyclerView and SwipeRefreshLayout fields from a root
 * view, and unbind later resets them to null.
 */
package info.zalbebex.pro.ui.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import info.zalbebex.pro.R;

public class AnimeUpdateActivity_ViewBinding implements Unbinder {
    private AnimeUpdateActivity target;

    @UiThread
    public AnimeUpdateActivity_ViewBinding(AnimeUpdateActivity target, View source) {
        this.target = target;

        // Every lookup is required: a missing id or a view of another type throws during
        // construction.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
        target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SwipeRefreshLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        AnimeUpdateActivity target = this.target;
        // target is cleared before the fields, so calling unbind twice throws here rather than
        // repeating the work.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;
        target.recyclerView = null;
        target.refreshLayout = null;
    }
}
