/*
 * Connects a RandomTextActivity to its layout: the constructor finds the toolbar and text field by
 * id and assigns them into the activity's fields, then routes clicks on the copy and refresh
 * buttons to the activity's onClick. The two button views are kept so unbind can detach their
 * listeners later. unbind clears the fields and listeners and may run only once, because a second
 * call finds target null and throws.
 */
package info.zalbebex.pro.tools.activity;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import info.zalbebex.pro.R;

public class RandomTextActivity_ViewBinding implements Unbinder {
    private RandomTextActivity target;

    private View viewBtnCopy;
    private View viewBtnRefresh;

    @UiThread
    public RandomTextActivity_ViewBinding(final RandomTextActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws if the id is absent or the view has another type; the
        // quoted text names the field in that error.
        target.mToolBar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolBar'", Toolbar.class);
        target.et_text = Utils.findRequiredViewAsType(source, R.id.et_text, "field 'et_text'", EditText.class);
        view = Utils.findRequiredView(source, R.id.btn_copy, "method 'onClick'");
        viewBtnCopy = view;
        // The debouncing listener drops a rapid repeat click before it reaches doClick, so one tap
        // calls onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_refresh, "method 'onClick'");
        viewBtnRefresh = view;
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
        RandomTextActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target before the fields are nulled is what makes a repeated unbind hit the
        // exception above.
        this.target = null;

        target.mToolBar = null;
        target.et_text = null;

        viewBtnCopy.setOnClickListener(null);
        viewBtnCopy = null;
        viewBtnRefresh.setOnClickListener(null);
        viewBtnRefresh = null;
    }
}
