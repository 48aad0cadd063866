/*
 * Binds ShareActivity's top spacer and five statistics text views, and routes clicks on the back,
 * share and copy-code views to its single onClick(View). The clicked view is passed along so the
 * activity can switch on its id. unbind() clears the fields and detaches the three listeners, and
 * may run only once.
 */
package info.zalbebex.pro.ui.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import info.zalbebex.pro.R;

public class ShareActivity_ViewBinding implements Unbinder {
  private ShareActivity target;

  /**
   * Kept only so unbind can remove the click listeners; the activity itself has no fields for
   * these three views.
   */
  private View backView;
  private View mainShareView;
  private View copyCodeView;

  @UiThread
  public ShareActivity_ViewBinding(ShareActivity target, View source) {
    this.target = target;

    View view;
    // view_top is bound without a type check because the activity only changes its visibility.
    target.view_top = Utils.findRequiredView(source, R.id.view_top, "field 'view_top'");
    target.tvInviteCode = Utils.findRequiredViewAsType(source, R.id.tvInviteCode, "field 'tvInviteCode'", TextView.class);
    target.tvInviteCount = Utils.findRequiredViewAsType(source, R.id.tvInviteCount, "field 'tvInviteCount'", TextView.class);
    target.tvTotalPoints = Utils.findRequiredViewAsType(source, R.id.tvTotalPoints, "field 'tvTotalPoints'", TextView.class);
    target.tvPendingCount = Utils.findRequiredViewAsType(source, R.id.tvPendingCount, "field 'tvPendingCount'", TextView.class);
    target.tvPendingPoints = Utils.findRequiredViewAsType(source, R.id.tvPendingPoints, "field 'tvPendingPoints'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onClick'");
    backView = view;
    // Each listener passes the clicked view itself, so ShareActivity.onClick can tell the buttons
    // apart by id. Adding a button here without a matching case there makes its taps do nothing.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnMainShare, "method 'onClick'");
    mainShareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnCopyCode, "method 'onClick'");
    copyCodeView = view;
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
    // A second call finds target already null and throws, so the bindings cannot be cleared twice.
    ShareActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.view_top = null;
    target.tvInviteCode = null;
    target.tvInviteCount = null;
    target.tvTotalPoints = null;
    target.tvPendingCount = null;
    target.tvPendingPoints = null;

    // Detaching listeners releases the views' references to the activity; each saved view must be
    // non-null here, which holds as long as the constructor completed.
    backView.setOnClickListener(null);
    backView = null;
    mainShareView.setOnClickListener(null);
    mainShareView = null;
    copyCodeView.setOnClickListener(null);
    copyCodeView = null;
  }
}
