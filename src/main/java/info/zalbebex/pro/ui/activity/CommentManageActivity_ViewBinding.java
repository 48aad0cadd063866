/*
 * Stores the toolbar, tab layout, pager and status-bar spacer of the comment screen into the
 * activity's fields, and unbind clears them again. unbind can run only once per binding.
 */
package info.zalbebex.pro.ui.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;

import info.zalbebex.pro.R;

public class CommentManageActivity_ViewBinding implements Unbinder {
  private CommentManageActivity target;

  @UiThread
  public CommentManageActivity_ViewBinding(CommentManageActivity target, View source) {
    this.target = target;

    target.mToolBar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolBar'", Toolbar.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
    target.mViewPage = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'mViewPage'", ViewPager2.class);
    // The spacer is kept as a plain View with no cast, but a missing id still throws.
    target.view_space = Utils.findRequiredView(source, R.id.view_space, "field 'view_space'");
  }

  @Override
  @CallSuper
  public void unbind() {
    CommentManageActivity target = this.target;
    // Because target is cleared on the first call, a second unbind fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolBar = null;
    target.tabLayout = null;
    target.mViewPage = null;
    target.view_space = null;
  }
}
