/*
 * Binds four ShowShortTvFragment2 views by id and wires the `ll_bottom` row's click to showMenu.
 * The constructor fills the fragment's fields and keeps `ll_bottom` only in `viewLlBottom`, so
 * unbind() can detach its listener later. unbind() nulls the fields and detaches that listener. It
 * may run only once after construction; a second call throws.
 */
package info.zalbebex.pro.ui.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.widget.QMUILoadingView;

import info.zalbebex.pro.R;

public class ShowShortTvFragment2_ViewBinding implements Unbinder {
  private ShowShortTvFragment2 target;

  private View viewLlBottom;

  @UiThread
  public ShowShortTvFragment2_ViewBinding(final ShowShortTvFragment2 target, View source) {
    this.target = target;

    View view;
    target.cl_parent = Utils.findRequiredViewAsType(source, R.id.cl_parent, "field 'cl_parent'", ConstraintLayout.class);
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.loadingView, "field 'loadingView'", QMUILoadingView.class);
    target.tv_menu = Utils.findRequiredViewAsType(source, R.id.tv_menu, "field 'tv_menu'", TextView.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager2.class);
    // `ll_bottom` has no field on the fragment, so its description names only the method.
    view = Utils.findRequiredView(source, R.id.ll_bottom, "method 'showMenu'");
    viewLlBottom = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showMenu();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ShowShortTvFragment2 target = this.target;
    // Nulling `this.target` first makes a repeated unbind() fail here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cl_parent = null;
    target.loadingView = null;
    target.tv_menu = null;
    target.viewPager = null;

    // Detaching the listener ensures a later tap can no longer call showMenu on a fragment whose
    // view fields are already null.
    viewLlBottom.setOnClickListener(null);
    viewLlBottom = null;
  }
}
