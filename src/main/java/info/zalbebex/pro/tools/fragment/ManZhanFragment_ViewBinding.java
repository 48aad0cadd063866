/*
 * Looks up ManZhanFragment's four bound views by id in the given root view and stores them in its
 * fields, throwing through findRequiredViewAsType if one is missing or of the wrong type; unbind
 * clears them again.
 */
package info.zalbebex.pro.tools.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import info.zalbebex.pro.R;

public class ManZhanFragment_ViewBinding implements Unbinder {
  private ManZhanFragment target;

  @UiThread
  public ManZhanFragment_ViewBinding(ManZhanFragment target, View source) {
    this.target = target;

    target.ll_toolbar = Utils.findRequiredViewAsType(source, R.id.ll_toolbar, "field 'll_toolbar'", LinearLayout.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SwipeRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.et_search = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'et_search'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ManZhanFragment target = this.target;
    // A second unbind throws, because the first one dropped the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the fragment's view fields are null, which code running after unbind must check
    // for.
    target.ll_toolbar = null;
    target.refreshLayout = null;
    target.recyclerView = null;
    target.et_search = null;
  }
}
