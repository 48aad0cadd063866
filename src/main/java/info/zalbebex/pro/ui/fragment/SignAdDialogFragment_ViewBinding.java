/*
 * Fills the dialog's ten view fields from an inflated layout and clears them again. The
 * constructor looks up each id in source with Utils.findRequiredViewAsType, which fails if a view
 * is missing or of the wrong type, and writes the result into the target's package-private fields.
 * unbind nulls the same fields and drops the target.
 */
package info.zalbebex.pro.ui.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.widget.NativeAdContainer;

import info.zalbebex.pro.R;

public class SignAdDialogFragment_ViewBinding implements Unbinder {
  /**
   * Null after unbind, so a second unbind call throws IllegalStateException.
   */
  private SignAdDialogFragment target;

  @UiThread
  public SignAdDialogFragment_ViewBinding(SignAdDialogFragment target, View source) {
    this.target = target;

    target.iv_ad = Utils.findRequiredViewAsType(source, R.id.iv_ad, "field 'iv_ad'", ImageView.class);
    target.iv_ad2 = Utils.findRequiredViewAsType(source, R.id.iv_ad2, "field 'iv_ad2'", ImageView.class);
    target.iv_ad3 = Utils.findRequiredViewAsType(source, R.id.iv_ad3, "field 'iv_ad3'", ImageView.class);
    target.tv_button = Utils.findRequiredViewAsType(source, R.id.tv_button, "field 'tv_button'", TextView.class);
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.mMediaView = Utils.findRequiredViewAsType(source, R.id.mMediaView, "field 'mMediaView'", MediaView.class);
    target.fl_skip = Utils.findRequiredViewAsType(source, R.id.fl_skip, "field 'fl_skip'", FrameLayout.class);
    target.iv_close = Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'iv_close'", ImageView.class);
    target.nativeAdContainer = Utils.findRequiredViewAsType(source, R.id.nativeAdContainer, "field 'nativeAdContainer'", NativeAdContainer.class);
    target.cardview = Utils.findRequiredViewAsType(source, R.id.cardview, "field 'cardview'", CardView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SignAdDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Once these fields are cleared, a later bindAd call on the dialog finds fl_skip null and
    // dismisses instead of binding.
    target.iv_ad = null;
    target.iv_ad2 = null;
    target.iv_ad3 = null;
    target.tv_button = null;
    target.tv_title = null;
    target.mMediaView = null;
    target.fl_skip = null;
    target.iv_close = null;
    target.nativeAdContainer = null;
    target.cardview = null;
  }
}
