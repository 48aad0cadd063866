/*
 * Looks up AdSettingActivity's seven bound views by id in the given root view and stores them in
 * its fields, throwing through findRequiredViewAsType if a view is missing or has the wrong type.
 * mToolBar comes from the id toolbar; every other field shares its id's name. unbind clears all
 * seven fields again.
 */
package info.zalbebex.pro.ui.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.widget.QMUISeekBar;

import info.zalbebex.pro.R;

public class AdSettingActivity_ViewBinding implements Unbinder {
  private AdSettingActivity target;

  @UiThread
  public AdSettingActivity_ViewBinding(AdSettingActivity target, View source) {
    this.target = target;

    target.mToolBar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolBar'", Toolbar.class);
    target.sc_splash = Utils.findRequiredViewAsType(source, R.id.sc_splash, "field 'sc_splash'", SwitchCompat.class);
    target.sc_banner = Utils.findRequiredViewAsType(source, R.id.sc_banner, "field 'sc_banner'", SwitchCompat.class);
    target.sc_interstitial = Utils.findRequiredViewAsType(source, R.id.sc_interstitial, "field 'sc_interstitial'", SwitchCompat.class);
    target.sb_interval = Utils.findRequiredViewAsType(source, R.id.sb_interval, "field 'sb_interval'", QMUISeekBar.class);
    target.tv_interval_text = Utils.findRequiredViewAsType(source, R.id.tv_interval_text, "field 'tv_interval_text'", TextView.class);
    target.tv_interstitial_text = Utils.findRequiredViewAsType(source, R.id.tv_interstitial_text, "field 'tv_interstitial_text'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AdSettingActivity target = this.target;
    // A second unbind throws, because the first one dropped the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the activity's bound view fields are null, so code running later must not touch
    // them.
    target.mToolBar = null;
    target.sc_splash = null;
    target.sc_banner = null;
    target.sc_interstitial = null;
    target.sb_interval = null;
    target.tv_interval_text = null;
    target.tv_interstitial_text = null;
  }
}
