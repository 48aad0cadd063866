/*
 * Looks up the ad dialog's image, text, media, skip, close, container and card views in the
 * inflated layout and stores each in a field of the fragment, then clears those fields again on
 * unbind. The constructor must run on the UI thread once the layout exists. unbind may be called
 * only once, because a second call finds the fragment reference already cleared and throws.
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

public class AdDialogFragment_ViewBinding implements Unbinder {
  /**
   * Held only so unbind can reach the fragment. It becomes null after unbind, which is how a
   * repeated call is detected.
   */
  private AdDialogFragment fragment;

  @UiThread
  public AdDialogFragment_ViewBinding(AdDialogFragment fragment, View source) {
    this.fragment = fragment;


    // Each lookup throws if the id is absent or the view is not of the given class. The quoted
    // field name only labels that error message.
    fragment.iv_ad = Utils.findRequiredViewAsType(source, R.id.iv_ad, "field 'iv_ad'", ImageView.class);
    fragment.iv_ad2 = Utils.findRequiredViewAsType(source, R.id.iv_ad2, "field 'iv_ad2'", ImageView.class);
    fragment.iv_ad3 = Utils.findRequiredViewAsType(source, R.id.iv_ad3, "field 'iv_ad3'", ImageView.class);
    fragment.tv_button = Utils.findRequiredViewAsType(source, R.id.tv_button, "field 'tv_button'", TextView.class);
    fragment.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    fragment.mMediaView = Utils.findRequiredViewAsType(source, R.id.mMediaView, "field 'mMediaView'", MediaView.class);
    fragment.fl_skip = Utils.findRequiredViewAsType(source, R.id.fl_skip, "field 'fl_skip'", FrameLayout.class);
    fragment.iv_close = Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'iv_close'", ImageView.class);
    fragment.nativeAdContainer = Utils.findRequiredViewAsType(source, R.id.nativeAdContainer, "field 'nativeAdContainer'", NativeAdContainer.class);
    fragment.cardview = Utils.findRequiredViewAsType(source, R.id.cardview, "field 'cardview'", CardView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AdDialogFragment target = this.fragment;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.fragment = null;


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
