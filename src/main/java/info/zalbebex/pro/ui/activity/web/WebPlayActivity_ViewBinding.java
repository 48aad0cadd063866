/*
 * Connects WebPlayActivity's three view fields to views found by id in a source view, and clears
 * them on unbind. A missing or wrongly typed view makes the constructor fail.
 */
package info.zalbebex.pro.ui.activity.web;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import info.zalbebex.pro.R;
import info.zalbebex.pro.ui.view.RotateLoading;

public class WebPlayActivity_ViewBinding implements Unbinder {

	/**
	 * Set to null by unbind, so a second unbind throws IllegalStateException.
	 */
	private WebPlayActivity target;

	@UiThread
	public WebPlayActivity_ViewBinding(WebPlayActivity target, View source) {
		this.target = target;
		target.fl_parent = Utils.findRequiredViewAsType(source, R.id.fl_parent, "field 'fl_parent'", FrameLayout.class);
		target.iv_back = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'iv_back'", ImageView.class);
		target.rotateloading = Utils.findRequiredViewAsType(source, R.id.rotateloading, "field 'rotateloading'", RotateLoading.class);
	}

	@CallSuper
	@Override
	public void unbind() {
		WebPlayActivity target = this.target;
		if (target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}
		this.target = null;

		target.fl_parent = null;
		target.iv_back = null;
		target.rotateloading = null;
	}
}
