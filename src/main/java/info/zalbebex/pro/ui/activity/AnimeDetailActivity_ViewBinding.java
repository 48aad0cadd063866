/*
 * Looks up AnimeDetailActivity's 25 bound views by id in the given root view and stores them in
 * its fields, throwing if a view is missing or has the wrong type. These include the tabs,
 * toolbars and cover views as well as ad views from the com.qq.e ad SDK. The comment button also
 * gets a click handler that calls clickComment. unbind nulls all 25 fields and detaches that
 * handler, so an unbound activity is no longer reachable through the button's listener.
 */
package info.zalbebex.pro.ui.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.widget.NativeAdContainer;

import info.zalbebex.pro.R;
import info.zalbebex.pro.ui.view.RotateLoading;

public class AnimeDetailActivity_ViewBinding implements Unbinder {
  private AnimeDetailActivity target;

  /**
   * Kept only so unbind can remove the click listener set on the comment button.
   */
  private View fabCommentView;

  @UiThread
  public AnimeDetailActivity_ViewBinding(final AnimeDetailActivity target, View source) {
    this.target = target;

    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager2.class);
    target.collapsingToolbarLayout = Utils.findRequiredViewAsType(source, R.id.collapsingToolbarLayout, "field 'collapsingToolbarLayout'", CollapsingToolbarLayout.class);
    target.mToolBar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolBar'", Toolbar.class);
    target.mToolBar2 = Utils.findRequiredViewAsType(source, R.id.toolbar2, "field 'mToolBar2'", Toolbar.class);
    target.tv_title2 = Utils.findRequiredViewAsType(source, R.id.tv_title2, "field 'tv_title2'", TextView.class);
    target.iv_cover_bg = Utils.findRequiredViewAsType(source, R.id.iv_cover_bg, "field 'iv_cover_bg'", ImageView.class);
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.cardview = Utils.findRequiredViewAsType(source, R.id.cardview, "field 'cardview'", CardView.class);
    target.iv_cover = Utils.findRequiredViewAsType(source, R.id.iv_cover, "field 'iv_cover'", ImageView.class);
    target.tv_info = Utils.findRequiredViewAsType(source, R.id.tv_info, "field 'tv_info'", TextView.class);
    // The view is fetched untyped first because the same view is needed both as a
    // FloatingActionButton field and as the holder of the click listener; castView then checks the
    // type.
    View view = Utils.findRequiredView(source, R.id.fab_comment, "field 'fab_comment' and method 'clickComment'");
    target.fab_comment = Utils.castView(view, R.id.fab_comment, "field 'fab_comment'", FloatingActionButton.class);
    fabCommentView = view;
    // DebouncingOnClickListener filters rapid repeat taps, so clickComment does not run several
    // times for one burst of clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickComment();
      }
    });
    target.rotateloading = Utils.findRequiredViewAsType(source, R.id.rotateloading, "field 'rotateloading'", RotateLoading.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
    target.tabLayout2 = Utils.findRequiredViewAsType(source, R.id.tabLayout2, "field 'tabLayout2'", TabLayout.class);
    // The field parent holds the AppBarLayout found under the id parent.
    target.parent = Utils.findRequiredViewAsType(source, R.id.parent, "field 'parent'", AppBarLayout.class);
    target.tv_source = Utils.findRequiredViewAsType(source, R.id.tv_source, "field 'tv_source'", TextView.class);
    target.fl_close = Utils.findRequiredViewAsType(source, R.id.fl_close, "field 'fl_close'", FrameLayout.class);
    target.adContainer = Utils.findRequiredViewAsType(source, R.id.adContainer, "field 'adContainer'", FrameLayout.class);
    target.cl_ad_parent = Utils.findRequiredViewAsType(source, R.id.cl_ad_parent, "field 'cl_ad_parent'", ConstraintLayout.class);
    target.nativeAdContainer = Utils.findRequiredViewAsType(source, R.id.nativeAdContainer, "field 'nativeAdContainer'", NativeAdContainer.class);
    target.iv_ad = Utils.findRequiredViewAsType(source, R.id.iv_ad, "field 'iv_ad'", ImageView.class);
    target.iv_ad2 = Utils.findRequiredViewAsType(source, R.id.iv_ad2, "field 'iv_ad2'", ImageView.class);
    target.iv_ad3 = Utils.findRequiredViewAsType(source, R.id.iv_ad3, "field 'iv_ad3'", ImageView.class);
    target.tv_ad_title = Utils.findRequiredViewAsType(source, R.id.tv_ad_title, "field 'tv_ad_title'", TextView.class);
    target.mMediaView = Utils.findRequiredViewAsType(source, R.id.mMediaView, "field 'mMediaView'", MediaView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AnimeDetailActivity target = this.target;
    // A second unbind throws, because the first one dropped the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.collapsingToolbarLayout = null;
    target.mToolBar = null;
    target.mToolBar2 = null;
    target.tv_title2 = null;
    target.iv_cover_bg = null;
    target.tv_title = null;
    target.cardview = null;
    target.iv_cover = null;
    target.tv_info = null;
    target.fab_comment = null;
    target.rotateloading = null;
    target.tabLayout = null;
    target.tabLayout2 = null;
    target.parent = null;
    target.tv_source = null;
    target.fl_close = null;
    target.adContainer = null;
    target.cl_ad_parent = null;
    target.nativeAdContainer = null;
    target.iv_ad = null;
    target.iv_ad2 = null;
    target.iv_ad3 = null;
    target.tv_ad_title = null;
    target.mMediaView = null;

    // The anonymous listener holds the activity through its captured target, so it is detached
    // here; leaving it attached would keep the activity reachable from the button.
    fabCommentView.setOnClickListener(null);
    fabCommentView = null;
  }
}
