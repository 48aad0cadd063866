/*
 * Connects an AnimeMoreActivity to its toolbar, list and pull-to-refresh views, and later
 * disconnects it. The constructor fills the activity's three view fields from the given root view,
 * and unbind clears them again.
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

public class AnimeMoreActivity_ViewBinding implements Unbinder {
    private AnimeMoreActivity target;

    @UiThread
    public AnimeMoreActivity_ViewBinding(AnimeMoreActivity target, View source) {
        this.target = target;

        // Each lookup throws if the id is absent or the view is not of the requested type, so a
        // layout without these views fails during binding.
        target.mToolBar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolBar'", Toolbar.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
        target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SwipeRefreshLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        AnimeMoreActivity target = this.target;
        // target is cleared before the fields, so a second unbind call fails here instead of
        // silently running again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mToolBar = null;
        target.recyclerView = null;
        target.refreshLayout = null;
    }
}
