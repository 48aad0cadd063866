/*
 * Wires AdDialogFragment2's @BindView fields: the constructor finds each id in the source view and
 * assigns it, type-checked, to the matching field, and unbind sets them all back to null. The
 * target is held only until unbind, so a second unbind throws.
 */
package info.zalbebex.pro.ui.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import info.zalbebex.pro.R;

public class AdDialogFragment2_ViewBinding implements Unbinder {
  /**
   * Non-null between construction and unbind; unbind uses it to detect a repeated call.
   */
  private AdDialogFragment2 target;

  @UiThread
  public AdDialogFragment2_ViewBinding(AdDialogFragment2 target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with an exception naming the field if the id is missing or the
    // view is of another type.
    target.adContainer = Utils.findRequiredViewAsType(source, R.id.adContainer, "field 'adContainer'", FrameLayout.class);
    target.cardview = Utils.findRequiredViewAsType(source, R.id.cardview, "field 'cardview'", CardView.class);
    target.iv_close = Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'iv_close'", ImageView.class);
    target.ll_parent = Utils.findRequiredViewAsType(source, R.id.ll_parent, "field 'll_parent'", LinearLayout.class);
    target.btn_get_vip = Utils.findRequiredViewAsType(source, R.id.btn_get_vip, "field 'btn_get_vip'", CardView.class);
    target.tv_top = Utils.findRequiredViewAsType(source, R.id.tv_top, "field 'tv_top'", TextView.class);
    target.tv_vip_desc = Utils.findRequiredViewAsType(source, R.id.tv_vip_desc, "field 'tv_vip_desc'", TextView.class);
    target.tv_close = Utils.findRequiredViewAsType(source, R.id.tv_close, "field 'tv_close'", TextView.class);
    target.ll_bottom_actions = Utils.findRequiredViewAsType(source, R.id.ll_bottom_actions, "field 'll_bottom_actions'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AdDialogFragment2 target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing every field drops the fragment's references to the old view tree.
    target.adContainer = null;
    target.cardview = null;
    target.iv_close = null;
    target.ll_parent = null;
    target.btn_get_vip = null;
    target.tv_top = null;
    target.tv_vip_desc = null;
    target.tv_close = null;
    target.ll_bottom_actions = null;
  }
}
