/*
 * Fills ManZhanActivity's toolbar, refresh layout, list and search field by id. Each lookup throws
 * an exception that quotes the description when a view is missing or of another type. No click
 * listeners are attached. unbind may run once: it clears the target reference and nulls the four
 * fields, and a second call throws.
 */
package info.zalbebex.pro.tools.activity;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import info.zalbebex.pro.R;

public class ManZhanActivity_ViewBinding implements Unbinder {
  private ManZhanActivity target;

  @UiThread
  public ManZhanActivity_ViewBinding(ManZhanActivity target, View source) {
    this.target = target;

    target.mToolBar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolBar'", Toolbar.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SwipeRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.et_search = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'et_search'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ManZhanActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so a repeated call is caught by the check above.
    this.target = null;

    target.mToolBar = null;
    target.refreshLayout = null;
    target.recyclerView = null;
    target.et_search = null;
  }
}
