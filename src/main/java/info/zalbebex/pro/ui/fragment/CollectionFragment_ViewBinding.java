/*
 * Binds the collection list's RecyclerView and SwipeRefreshLayout from the inflated layout into
 * the fragment's fields, and nulls them on unbind. Because of that, the fragment checks
 * refreshLayout for null in late callbacks.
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

public class CollectionFragment_ViewBinding implements Unbinder {
  private CollectionFragment fragment;

  @UiThread
  public CollectionFragment_ViewBinding(CollectionFragment fragment, View source) {
    this.fragment = fragment;


    fragment.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    fragment.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CollectionFragment target = this.fragment;
    // A second unbind finds the reference already cleared and fails here rather than nulling the
    // fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.fragment = null;


    target.recyclerView = null;
    target.refreshLayout = null;
  }
}
