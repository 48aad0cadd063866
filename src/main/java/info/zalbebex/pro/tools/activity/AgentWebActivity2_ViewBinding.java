/*
 * Copies the ll_parent and toolbar views out of the inflated layout into AgentWebActivity2 and
 * later clears them again. findRequiredViewAsType throws when a view id is missing or has the
 * wrong type. unbind may run only once: a second call finds target null and throws.
 */
package info.zalbebex.pro.tools.activity;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import info.zalbebex.pro.R;

public class AgentWebActivity2_ViewBinding implements Unbinder {
    private AgentWebActivity2 target;

    @UiThread
    public AgentWebActivity2_ViewBinding(AgentWebActivity2 target, View source) {
        this.target = target;

        target.ll_parent = Utils.findRequiredViewAsType(source, R.id.ll_parent, "field 'll_parent'", LinearLayout.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        AgentWebActivity2 target = this.target;
        // target is null once unbind has already run.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ll_parent = null;
        target.toolbar = null;
    }
}
