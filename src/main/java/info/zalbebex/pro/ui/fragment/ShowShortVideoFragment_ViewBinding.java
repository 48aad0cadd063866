/*
 * Connects ShowShortVideoFragment's annotated fields to the views in its layout. Clicks on
 * cl_parent and tv_switch_api are routed to onClick, and clicks on iv_refresh to refreshImage.
 * unbind undoes the wiring by nulling every field and removing the three listeners.
 */
package info.zalbebex.pro.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.widget.QMUILoadingView;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.widget.NativeAdContainer;

import info.zalbebex.pro.R;
import info.zalbebex.pro.ui.view.ShortVideoPlayer;

public class ShowShortVideoFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind. A second unbind finds it null and throws.
   */
  private ShowShortVideoFragment target;

  /**
   * These three clickable views are kept only so unbind can remove their listeners.
   */
  private View viewClParent;

  private View viewIvRefresh;

  private View viewTvSwitchApi;

  /**
   * findRequiredView fails when an id is missing from the layout; the description string names the
   * field in that error. DebouncingOnClickListener ignores rapid repeated taps, so a double tap
   * can't start two refreshes.
   */
  @UiThread
  public ShowShortVideoFragment_ViewBinding(final ShowShortVideoFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.cl_parent, "field 'cl_parent' and method 'onClick'");
    target.cl_parent = Utils.castView(view, R.id.cl_parent, "field 'cl_parent'", ConstraintLayout.class);
    viewClParent = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.loadingView, "field 'loadingView'", QMUILoadingView.class);
    view = Utils.findRequiredView(source, R.id.iv_refresh, "field 'iv_refresh' and method 'refreshImage'");
    target.iv_refresh = Utils.castView(view, R.id.iv_refresh, "field 'iv_refresh'", ImageView.class);
    viewIvRefresh = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.refreshImage();
      }
    });
    target.nativeAdContainer = Utils.findRequiredViewAsType(source, R.id.nativeAdContainer, "field 'nativeAdContainer'", NativeAdContainer.class);
    target.iv_ad = Utils.findRequiredViewAsType(source, R.id.iv_ad, "field 'iv_ad'", ImageView.class);
    target.mMediaView = Utils.findRequiredViewAsType(source, R.id.mMediaView, "field 'mMediaView'", MediaView.class);
    target.rl_ad_parent = Utils.findRequiredViewAsType(source, R.id.rl_ad_parent, "field 'rl_ad_parent'", RelativeLayout.class);
    target.videoPlayer = Utils.findRequiredViewAsType(source, R.id.videoPlayer, "field 'videoPlayer'", ShortVideoPlayer.class);
    target.btn_download = Utils.findRequiredViewAsType(source, R.id.btn_download, "field 'btn_download'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.tv_switch_api, "field 'tv_switch_api' and method 'onClick'");
    target.tv_switch_api = Utils.castView(view, R.id.tv_switch_api, "field 'tv_switch_api'", TextView.class);
    viewTvSwitchApi = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  /**
   * Nulling the fields here is why the fragment's network callbacks check loadingView and
   * nativeAdContainer for null.
   */
  @Override
  @CallSuper
  public void unbind() {
    ShowShortVideoFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cl_parent = null;
    target.loadingView = null;
    target.iv_refresh = null;
    target.nativeAdContainer = null;
    target.iv_ad = null;
    target.mMediaView = null;
    target.rl_ad_parent = null;
    target.videoPlayer = null;
    target.btn_download = null;
    target.tv_switch_api = null;

    // Removing the listeners stops the views from calling into a fragment that is being torn down.
    viewClParent.setOnClickListener(null);
    viewClParent = null;
    viewIvRefresh.setOnClickListener(null);
    viewIvRefresh = null;
    viewTvSwitchApi.setOnClickListener(null);
    viewTvSwitchApi = null;
  }
}
