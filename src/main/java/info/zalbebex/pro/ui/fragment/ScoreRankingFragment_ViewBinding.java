/*
 * Binds ScoreRankingFragment's refreshLayout and recyclerView from an inflated view and clears
 * them in unbind.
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

public class ScoreRankingFragment_ViewBinding implements Unbinder {
  private ScoreRankingFragment target;

  @UiThread
  public ScoreRankingFragment_ViewBinding(ScoreRankingFragment target, View source) {
    this.target = target;

    // Each lookup throws if the layout lacks the id or holds another view type under it.
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SwipeRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ScoreRankingFragment target = this.target;
    // Calling unbind twice throws; after the first call the fragment's callbacks find
    // refreshLayout null and skip view updates.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.refreshLayout = null;
    target.recyclerView = null;
  }
}
