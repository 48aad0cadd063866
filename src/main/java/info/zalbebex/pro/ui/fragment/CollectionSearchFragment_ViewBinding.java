/*
 * Binds the fragment's RecyclerView and SwipeRefreshLayout fields to the views with matching ids
 * under the given root, and sets them back to null on unbind. Unbinding is allowed only once.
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

public class CollectionSearchFragment_ViewBinding implements Unbinder {
    private CollectionSearchFragment fragment;

    @UiThread
    public CollectionSearchFragment_ViewBinding(CollectionSearchFragment fragment, View source) {
        this.fragment = fragment;
        // findRequiredViewAsType fails if the id is missing or the view has another type; the
        // field string names the field in that error.
        fragment.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
        fragment.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SwipeRefreshLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CollectionSearchFragment fragment = this.fragment;
        // A null reference means unbind has already run, so a second call throws rather than
        // clearing again.
        if (fragment == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.fragment = null;

        // Once these are null, the fragment's null checks on refreshLayout see that the view is
        // gone and skip their updates.
        fragment.recyclerView = null;
        fragment.refreshLayout = null;
    }
}
