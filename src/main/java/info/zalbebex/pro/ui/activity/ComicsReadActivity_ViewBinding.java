/*
 * Connects the reader screen's layout to its activity: the constructor finds each view by resource
 * id in the source tree, casts it, and stores it in the activity's fields. Two of those views, the
 * close icon and the menu row, also get click listeners that forward to the activity. unbind
 * undoes this by clearing every field and detaching both listeners. It works once per binding, and
 * a second call throws. The constructor must run on the UI thread with a source that contains
 * every id, or the lookup throws.
 */
package info.zalbebex.pro.ui.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.slider.Slider;

import info.zalbebex.pro.R;
import info.zalbebex.pro.ui.view.RotateLoading;
import info.zalbebex.pro.ui.view.ZoomableRecyclerView;

public class ComicsReadActivity_ViewBinding implements Unbinder {
  private ComicsReadActivity target;

  /**
   * Kept here as well as in target.iv_close so unbind can still reach the view to remove its
   * listener after the activity's fields are cleared.
   */
  private View closeView;

  /**
   * Same view as target.ll_menu, kept so unbind can detach its listener.
   */
  private View menuView;

  @UiThread
  public ComicsReadActivity_ViewBinding(final ComicsReadActivity target, View source) {
    this.target = target;

    View view;
    // The quoted description only goes into the exception message, which is thrown if the id is
    // absent or the view is not of the given class.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", ZoomableRecyclerView.class);
    target.fl_parent = Utils.findRequiredViewAsType(source, R.id.fl_parent, "field 'fl_parent'", FrameLayout.class);
    target.view_mask = Utils.findRequiredView(source, R.id.view_mask, "field 'view_mask'");
    target.tv_info = Utils.findRequiredViewAsType(source, R.id.tv_info, "field 'tv_info'", TextView.class);
    target.rl_bottom = Utils.findRequiredViewAsType(source, R.id.rl_bottom, "field 'rl_bottom'", RelativeLayout.class);
    target.rl_top = Utils.findRequiredViewAsType(source, R.id.rl_top, "field 'rl_top'", RelativeLayout.class);
    // The shared local is needed because this view is both stored in a field and given a listener,
    // and the message names both uses.
    view = Utils.findRequiredView(source, R.id.iv_close, "field 'iv_close' and method 'onClick'");
    target.iv_close = Utils.castView(view, R.id.iv_close, "field 'iv_close'", ImageView.class);
    closeView = view;
    // DebouncingOnClickListener ignores further clicks until its reset runs on the main thread, so
    // a quick double tap reaches the activity once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The clicked view is passed on so the activity's onClick can branch on its id.
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_menu, "field 'll_menu' and method 'openMenu'");
    target.ll_menu = Utils.castView(view, R.id.ll_menu, "field 'll_menu'", LinearLayout.class);
    menuView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // openMenu takes no argument, so the clicked view is dropped.
        target.openMenu();
      }
    });
    target.rotateloading = Utils.findRequiredViewAsType(source, R.id.rotateloading, "field 'rotateloading'", RotateLoading.class);
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.tv_hint = Utils.findRequiredViewAsType(source, R.id.tv_hint, "field 'tv_hint'", TextView.class);
    target.iv_fail = Utils.findRequiredViewAsType(source, R.id.iv_fail, "field 'iv_fail'", ImageView.class);
    target.ll_status = Utils.findRequiredViewAsType(source, R.id.ll_status, "field 'll_status'", LinearLayout.class);
    target.tv_sub_title = Utils.findRequiredViewAsType(source, R.id.tv_sub_title, "field 'tv_sub_title'", TextView.class);
    // The cast is to ImageView, so the layout must give ll_previous, and ll_next below, as image
    // views or binding fails.
    target.ll_previous = Utils.findRequiredViewAsType(source, R.id.ll_previous, "field 'll_previous'", ImageView.class);
    target.ll_next = Utils.findRequiredViewAsType(source, R.id.ll_next, "field 'll_next'", ImageView.class);
    target.slider = Utils.findRequiredViewAsType(source, R.id.slider, "field 'slider'", Slider.class);
    target.ll_setting = Utils.findRequiredViewAsType(source, R.id.ll_setting, "field 'll_setting'", LinearLayout.class);
    target.iv_collect = Utils.findRequiredViewAsType(source, R.id.iv_collect, "field 'iv_collect'", ImageView.class);
    target.ll_comment = Utils.findRequiredViewAsType(source, R.id.ll_comment, "field 'll_comment'", LinearLayout.class);
    target.tv_collect = Utils.findRequiredViewAsType(source, R.id.tv_collect, "field 'tv_collect'", TextView.class);
    target.ll_switch = Utils.findRequiredViewAsType(source, R.id.ll_switch, "field 'll_switch'", LinearLayout.class);
    target.ll_collect = Utils.findRequiredViewAsType(source, R.id.ll_collect, "field 'll_collect'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ComicsReadActivity target = this.target;
    // Clearing target first makes this check throw on a repeated unbind instead of nulling the
    // fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.fl_parent = null;
    target.view_mask = null;
    target.tv_info = null;
    target.rl_bottom = null;
    target.rl_top = null;
    target.iv_close = null;
    target.ll_menu = null;
    target.rotateloading = null;
    target.tv_title = null;
    target.tv_hint = null;
    target.iv_fail = null;
    target.ll_status = null;
    target.tv_sub_title = null;
    target.ll_previous = null;
    target.ll_next = null;
    target.slider = null;
    target.ll_setting = null;
    target.iv_collect = null;
    target.ll_comment = null;
    target.tv_collect = null;
    target.ll_switch = null;
    target.ll_collect = null;

    // Removing the listeners drops the views' references to the anonymous classes that capture
    // target, so the views no longer keep the activity reachable.
    closeView.setOnClickListener(null);
    closeView = null;
    menuView.setOnClickListener(null);
    menuView = null;
  }
}
