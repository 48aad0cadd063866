/*
 * Connects a CreatePicTwoActivity to its layout. The constructor looks up the toolbar, both text
 * fields, the picture view and both buttons by id and fills the matching fields. It attaches
 * debounced listeners that send btn_create to create and btn_save to onClick(View). The two
 * clickable views are also kept here so unbind can detach their listeners. unbind works once: it
 * nulls every field it set and both listeners, so the activity and its views no longer reference
 * each other through this object.
 */
package info.zalbebex.pro.tools.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import info.zalbebex.pro.R;

public class CreatePicTwoActivity_ViewBinding implements Unbinder {
  private CreatePicTwoActivity target;

  private View viewCreate;

  private View viewSave;

  @UiThread
  public CreatePicTwoActivity_ViewBinding(final CreatePicTwoActivity target, View source) {
    this.target = target;

    View view;
    target.mToolBar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolBar'", Toolbar.class);
    target.et_text1 = Utils.findRequiredViewAsType(source, R.id.et_text1, "field 'et_text1'", EditText.class);
    target.et_text2 = Utils.findRequiredViewAsType(source, R.id.et_text2, "field 'et_text2'", EditText.class);
    target.iv_pic = Utils.findRequiredViewAsType(source, R.id.iv_pic, "field 'iv_pic'", ImageView.class);
    // Fetched once as a plain View so the same instance serves as both field and click source. A
    // missing id or a wrong view type throws with the description in the message.
    view = Utils.findRequiredView(source, R.id.btn_create, "field 'btn_create' and method 'create'");
    target.btn_create = Utils.castView(view, R.id.btn_create, "field 'btn_create'", QMUIRoundButton.class);
    viewCreate = view;
    // Debouncing drops further taps until the main thread has handled the first, so a double tap
    // does not run create twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.create();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_save, "field 'btn_save' and method 'onClick'");
    target.btn_save = Utils.castView(view, R.id.btn_save, "field 'btn_save'", QMUIRoundButton.class);
    viewSave = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CreatePicTwoActivity target = this.target;
    // this.target is set to null next, so a second unbind fails at this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolBar = null;
    target.et_text1 = null;
    target.et_text2 = null;
    target.iv_pic = null;
    target.btn_create = null;
    target.btn_save = null;

    viewCreate.setOnClickListener(null);
    viewCreate = null;
    viewSave.setOnClickListener(null);
    viewSave = null;
  }
}
