/*
 * Binds the six view fields a CollectionActivity uses from a root view: toolbar, tabs, pager,
 * spacer, search content frame and share button. unbind sets them back to null.
 */
package info.zalbebex.pro.ui.activity;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import info.zalbebex.pro.R;

public class CollectionActivity_ViewBinding implements Unbinder {
    private CollectionActivity target;

    @UiThread
    public CollectionActivity_ViewBinding(CollectionActivity target, View source) {
        this.target = target;

        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
        target.mViewPage = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'mViewPage'", ViewPager2.class);
        // view_space is fetched as a plain View, so any view type is accepted under that id. The
        // other lookups are required and cast, and they throw if a view is missing or of another
        // type.
        target.view_space = Utils.findRequiredView(source, R.id.view_space, "field 'view_space'");
        target.contentFrame = Utils.findRequiredViewAsType(source, R.id.frame_content, "field 'contentFrame'", FrameLayout.class);
        target.fab_share = Utils.findRequiredViewAsType(source, R.id.fab_share, "field 'fab_share'", FloatingActionButton.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CollectionActivity target = this.target;
        // Clearing target first makes any later unbind call throw here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;
        target.tabLayout = null;
        target.mViewPage = null;
        target.view_space = null;
        target.contentFrame = null;
        target.fab_share = null;
    }
}
