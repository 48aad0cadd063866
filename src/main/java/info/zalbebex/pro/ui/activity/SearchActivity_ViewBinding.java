/*
 * Binds the search screen's views into the matching fields of a SearchActivity: the constructor
 * looks up every view once, and unbind() clears them all. The two steps must run in that order,
 * and each only once.
 */
package info.zalbebex.pro.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.qmuiteam.qmui.widget.QMUIFloatLayout;

import info.zalbebex.pro.R;

/**
 * Holds only views; no click listeners are bound for this screen, so unbind has only fields to
 * clear.
 */
public class SearchActivity_ViewBinding implements Unbinder {
  private SearchActivity target;

  @UiThread
  public SearchActivity_ViewBinding(SearchActivity target, View source) {
    this.target = target;

    target.ll_record = Utils.findRequiredViewAsType(source, R.id.ll_record, "field 'll_record'", LinearLayout.class);
    target.tv_hot = Utils.findRequiredViewAsType(source, R.id.tv_hot, "field 'tv_hot'", TextView.class);
    target.qfl_hot = Utils.findRequiredViewAsType(source, R.id.qfl_hot, "field 'qfl_hot'", QMUIFloatLayout.class);
    target.tv_his = Utils.findRequiredViewAsType(source, R.id.tv_his, "field 'tv_his'", TextView.class);
    target.qfl_his = Utils.findRequiredViewAsType(source, R.id.qfl_his, "field 'qfl_his'", QMUIFloatLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
    // The field name and the layout id differ here: mViewPage is filled from R.id.viewPager.
    target.mViewPage = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'mViewPage'", ViewPager2.class);
    // view_space is bound as a plain View with no type check, so any view class in the layout
    // satisfies it.
    target.view_space = Utils.findRequiredView(source, R.id.view_space, "field 'view_space'");
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.appBarLayout, "field 'appBarLayout'", AppBarLayout.class);
    target.ll_list = Utils.findRequiredViewAsType(source, R.id.ll_list, "field 'll_list'", LinearLayout.class);
    target.iv_lock = Utils.findRequiredViewAsType(source, R.id.iv_lock, "field 'iv_lock'", ImageView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Reading target into a local and nulling the field first makes a second unbind throw rather
    // than silently nulling fields again.
    SearchActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ll_record = null;
    target.tv_hot = null;
    target.qfl_hot = null;
    target.tv_his = null;
    target.qfl_his = null;
    target.toolbar = null;
    target.tabLayout = null;
    target.mViewPage = null;
    target.view_space = null;
    target.appBarLayout = null;
    target.ll_list = null;
    target.iv_lock = null;
    target.recyclerView = null;
  }
}
