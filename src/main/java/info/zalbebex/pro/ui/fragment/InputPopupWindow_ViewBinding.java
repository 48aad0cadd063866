/*
 * Binds seven views of the inflated layout into the popup's fields by id and casts them to their
 * declared types. unbind later clears those fields again and refuses to run a second time.
 */
package info.zalbebex.pro.ui.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;

import info.zalbebex.pro.R;

public class InputPopupWindow_ViewBinding implements Unbinder {
  private InputPopupWindow target;

  @UiThread
  public InputPopupWindow_ViewBinding(InputPopupWindow target, View source) {
    this.target = target;

    // The quoted field name goes into the error message that the Butter Knife helpers raise when a
    // required view is missing.
    target.backgroundDim = Utils.findRequiredView(source, R.id.background_dim, "field 'backgroundDim'");
    target.inputContainer = Utils.findRequiredViewAsType(source, R.id.input_container, "field 'inputContainer'", ConstraintLayout.class);
    target.editText = Utils.findRequiredViewAsType(source, R.id.edit_text, "field 'editText'", TextInputEditText.class);
    target.btnDone = Utils.findRequiredViewAsType(source, R.id.btn_done, "field 'btnDone'", TextView.class);
    target.rootContainer = Utils.findRequiredViewAsType(source, R.id.root_container, "field 'rootContainer'", FrameLayout.class);
    target.tv_count = Utils.findRequiredViewAsType(source, R.id.tv_count, "field 'tv_count'", TextView.class);
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InputPopupWindow target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    // Every field set in the constructor is nulled, so the popup does not hold the views once it
    // has been unbound.
    target.backgroundDim = null;
    target.inputContainer = null;
    target.editText = null;
    target.btnDone = null;
    target.rootContainer = null;
    target.tv_count = null;
    target.tv_title = null;
  }
}
