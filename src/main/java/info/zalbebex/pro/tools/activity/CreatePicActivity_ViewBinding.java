/*
 * Connects a CreatePicActivity to its layout. The constructor looks up each required view by id
 * and stores four of them in the activity's fields. It attaches debounced click listeners that
 * send btn_switch and btn_save to onClick and tv_do to create. The three clickable views are also
 * kept here so unbind can detach their listeners. unbind may run only once: it clears the
 * activity's view fields and the listeners, so the views and the activity stop referencing each
 * other through this object.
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

public class CreatePicActivity_ViewBinding implements Unbinder {
  private CreatePicActivity target;

  private View viewSwitch;

  private View viewDo;

  private View viewSave;

  @UiThread
  public CreatePicActivity_ViewBinding(final CreatePicActivity target, View source) {
    this.target = target;

    View view;
    target.mToolBar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolBar'", Toolbar.class);
    target.et_search = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'et_search'", EditText.class);
    target.iv_pic = Utils.findRequiredViewAsType(source, R.id.iv_pic, "field 'iv_pic'", ImageView.class);
    // btn_switch is both a field and a click source, so it is fetched once as a plain View and
    // then cast. A missing id or a view of another type throws an exception whose message quotes
    // the description string.
    view = Utils.findRequiredView(source, R.id.btn_switch, "field 'btn_switch' and method 'onClick'");
    target.btn_switch = Utils.castView(view, R.id.btn_switch, "field 'btn_switch'", QMUIRoundButton.class);
    viewSwitch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // tv_do has no field in the activity, so viewDo is the only reference to it, and unbind needs
    // it to remove the listener.
    view = Utils.findRequiredView(source, R.id.tv_do, "method 'create'");
    viewDo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.create();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_save, "method 'onClick'");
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
    CreatePicActivity target = this.target;
    // this.target is set to null just below, so a second call to unbind fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolBar = null;
    target.et_search = null;
    target.iv_pic = null;
    target.btn_switch = null;

    viewSwitch.setOnClickListener(null);
    viewSwitch = null;
    viewDo.setOnClickListener(null);
    viewDo = null;
    viewSave.setOnClickListener(null);
    viewSave = null;
  }
}
