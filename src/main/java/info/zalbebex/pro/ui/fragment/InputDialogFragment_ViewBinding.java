/*
 * Binds seven required views of InputDialogFragment's layout: the constructor finds each one by id
 * in the given root and assigns it to the matching fragment field. ButterKnife's findRequired
 * helpers fail if a view is missing or of the wrong type. unbind clears those fields and the
 * stored fragment, so a second unbind throws IllegalStateException.
 */
package info.zalbebex.pro.ui.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import info.zalbebex.pro.R;

public class InputDialogFragment_ViewBinding implements Unbinder {
    /**
     * Null after unbind, which is how a repeated unbind is detected.
     */
    private InputDialogFragment fragment;

    @UiThread
    public InputDialogFragment_ViewBinding(InputDialogFragment target, View view) {
        this.fragment = target;
        target.backgroundDim = Utils.findRequiredView(view, R.id.background_dim, "field 'backgroundDim'");
        target.inputContainer = Utils.findRequiredViewAsType(view, R.id.input_container, "field 'inputContainer'", ConstraintLayout.class);
        target.editText = Utils.findRequiredViewAsType(view, R.id.edit_text, "field 'editText'", EditText.class);
        target.btnDone = Utils.findRequiredViewAsType(view, R.id.btn_done, "field 'btnDone'", TextView.class);
        target.rootContainer = Utils.findRequiredViewAsType(view, R.id.root_container, "field 'rootContainer'", FrameLayout.class);
        target.tv_count = Utils.findRequiredViewAsType(view, R.id.tv_count, "field 'tv_count'", TextView.class);
        target.tv_title = Utils.findRequiredViewAsType(view, R.id.tv_title, "field 'tv_title'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        InputDialogFragment target = this.fragment;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.fragment = null;
        // Callbacks that still run afterwards, such as animator updates, find these fields null,
        // which the fragment's null checks handle.
        target.backgroundDim = null;
        target.inputContainer = null;
        target.editText = null;
        target.btnDone = null;
        target.rootContainer = null;
        target.tv_count = null;
        target.tv_title = null;
    }
}
