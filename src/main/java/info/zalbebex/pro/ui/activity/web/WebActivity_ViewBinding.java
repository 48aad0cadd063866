/*
 * Connects WebActivity's view fields to the views with matching ids inside a source view, and
 * clears them again. The constructor fails if any id is missing or has the wrong type. After
 * unbind, the activity's null checks on fl_mask and ll_loading make its late and delayed callbacks
 * return early.
 */
package info.zalbebex.pro.ui.activity.web;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import info.zalbebex.pro.R;
import info.zalbebex.pro.ui.view.MyWebView;
import info.zalbebex.pro.ui.view.RotateLoading;

public class WebActivity_ViewBinding implements Unbinder {

	/**
	 * A null value means the bindings are already cleared, so a second unbind throws
	 * IllegalStateException.
	 */
	private WebActivity target;

	@UiThread
	public WebActivity_ViewBinding(WebActivity target, View source) {
		this.target = target;
		target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
		target.fl_parent = Utils.findRequiredViewAsType(source, R.id.fl_parent, "field 'fl_parent'", FrameLayout.class);
		target.mWebView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'mWebView'", MyWebView.class);
		target.fl_mask = Utils.findRequiredViewAsType(source, R.id.fl_mask, "field 'fl_mask'", FrameLayout.class);
		target.ll_loading = Utils.findRequiredViewAsType(source, R.id.ll_loading, "field 'll_loading'", LinearLayout.class);
		target.rotateloading = Utils.findRequiredViewAsType(source, R.id.rotateloading, "field 'rotateloading'", RotateLoading.class);
	}

	@CallSuper
	@Override
	public void unbind() {
		WebActivity target = this.target;
		if (target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}
		this.target = null;

		target.toolbar = null;
		target.fl_parent = null;
		target.mWebView = null;
		target.fl_mask = null;
		target.ll_loading = null;
		target.rotateloading = null;
	}
}
