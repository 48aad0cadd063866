/*
 * Points the nine view fields of ShortVideoHomeActivity at views found by id in the given root
 * view, and sets them back to null on unbind. The activity's fields hold these views only between
 * construction and unbind, and unbind may run only once.
 */
package info.zalbebex.pro.ui.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.widget.NativeAdContainer;

import info.zalbebex.pro.R;

public class ShortVideoHomeActivity_ViewBinding implements Unbinder {
  private ShortVideoHomeActivity target;

  @UiThread
  public ShortVideoHomeActivity_ViewBinding(ShortVideoHomeActivity target, View source) {
    this.target = target;

    // Each lookup fails at once if the id is missing from the layout or the view has another type,
    // and the error message names the field.
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager2.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
    target.ll_top = Utils.findRequiredViewAsType(source, R.id.ll_top, "field 'll_top'", LinearLayout.class);
    target.adContainer = Utils.findRequiredViewAsType(source, R.id.adContainer, "field 'adContainer'", FrameLayout.class);
    target.nativeAdContainer = Utils.findRequiredViewAsType(source, R.id.nativeAdContainer, "field 'nativeAdContainer'", NativeAdContainer.class);
    target.iv_ad = Utils.findRequiredViewAsType(source, R.id.iv_ad, "field 'iv_ad'", ImageView.class);
    target.tv_ad_title = Utils.findRequiredViewAsType(source, R.id.tv_ad_title, "field 'tv_ad_title'", TextView.class);
    target.mMediaView = Utils.findRequiredViewAsType(source, R.id.mMediaView, "field 'mMediaView'", MediaView.class);
    target.fl_close = Utils.findRequiredViewAsType(source, R.id.fl_close, "field 'fl_close'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ShortVideoHomeActivity target = this.target;
    // target is cleared on the first call, so a second unbind throws instead of clearing the
    // fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, a posted adjustTopBarPadding sees a null ll_top and does nothing.
    target.viewPager = null;
    target.tabLayout = null;
    target.ll_top = null;
    target.adContainer = null;
    target.nativeAdContainer = null;
    target.iv_ad = null;
    target.tv_ad_title = null;
    target.mMediaView = null;
    target.fl_close = null;
  }
}
