/*
 * Wires SeekBarThumbActivity's toolbar, SeekBar and RecyclerView into its fields. It also connects
 * the update and reset text views to saveUpdate() and reset(). unbind() clears the fields and
 * detaches both listeners, and may run only once after the constructor.
 */
package info.zalbebex.pro.ui.activity;

import android.view.View;
import android.widget.SeekBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import info.zalbebex.pro.R;

public class SeekBarThumbActivity_ViewBinding implements Unbinder {
  private SeekBarThumbActivity target;

  /**
   * The clickable views are kept so unbind can remove their listeners; otherwise the listeners
   * would keep a reference to the target.
   */
  private View updateView;
  private View resetView;

  @UiThread
  public SeekBarThumbActivity_ViewBinding(SeekBarThumbActivity target, View source) {
    this.target = target;

    View view;
    target.mToolBar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolBar'", Toolbar.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", SeekBar.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.tv_update, "method 'saveUpdate'");
    updateView = view;
    // DebouncingOnClickListener drops repeated taps that arrive in quick succession. A double tap
    // on update therefore does not start two status requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.saveUpdate();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_reset, "method 'reset'");
    resetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.reset();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SeekBarThumbActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolBar = null;
    target.progress = null;
    target.recyclerView = null;

    // Removing the listeners is what breaks the link from the views back to the activity; nulling
    // the fields alone would leave it in place.
    updateView.setOnClickListener(null);
    updateView = null;
    resetView.setOnClickListener(null);
    resetView = null;
  }
}
