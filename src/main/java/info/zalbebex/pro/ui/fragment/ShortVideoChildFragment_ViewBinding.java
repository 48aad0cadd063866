/*
 * Butter Knife binding for ShortVideoChildFragment: the constructor finds the pager and loading
 * views in the layout root and assigns them to the fragment's fields, and unbind sets those fields
 * back to null.
 */
package info.zalbebex.pro.ui.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import info.zalbebex.pro.R;
import info.zalbebex.pro.ui.view.RotateLoading;

public class ShortVideoChildFragment_ViewBinding implements Unbinder {
    private ShortVideoChildFragment target;

    @UiThread
    public ShortVideoChildFragment_ViewBinding(ShortVideoChildFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if a view with this id is missing or has a different type.
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager2.class);
        target.loadingView = Utils.findRequiredViewAsType(source, R.id.loadingView, "field 'loadingView'", RotateLoading.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ShortVideoChildFragment target = this.target;
        // target is cleared on the first unbind, so a second call throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.viewPager = null;
        target.loadingView = null;
    }
}
