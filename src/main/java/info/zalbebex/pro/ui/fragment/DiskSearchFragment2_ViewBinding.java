/*
 * Connects DiskSearchFragment2's eight view fields to the views in its layout, and clears them
 * again. The constructor looks up each id under the given root and casts the view to the field's
 * type; Butter Knife's required lookup throws if an id is missing. unbind sets every field to
 * null, so fragment code that runs after it must check views for null.
 */
package info.zalbebex.pro.ui.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import info.zalbebex.pro.R;

public class DiskSearchFragment2_ViewBinding implements Unbinder {
  private DiskSearchFragment2 target;

  @UiThread
  public DiskSearchFragment2_ViewBinding(DiskSearchFragment2 target, View source) {
    // The target is kept so unbind can clear its fields later.
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.rv_resource = Utils.findRequiredViewAsType(source, R.id.rv_resource, "field 'rv_resource'", RecyclerView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SwipeRefreshLayout.class);
    target.ll_parent = Utils.findRequiredViewAsType(source, R.id.ll_parent, "field 'll_parent'", LinearLayout.class);
    target.chipSource = Utils.findRequiredViewAsType(source, R.id.chip_source, "field 'chipSource'", TextView.class);
    target.chipTime = Utils.findRequiredViewAsType(source, R.id.chip_time, "field 'chipTime'", TextView.class);
    target.chipType = Utils.findRequiredViewAsType(source, R.id.chip_type, "field 'chipType'", TextView.class);
    target.cbExact = Utils.findRequiredViewAsType(source, R.id.cb_exact, "field 'cbExact'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DiskSearchFragment2 target = this.target;
    // A second unbind throws instead of silently clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.rv_resource = null;
    target.refreshLayout = null;
    target.ll_parent = null;
    target.chipSource = null;
    target.chipTime = null;
    target.chipType = null;
    target.cbExact = null;
  }
}
