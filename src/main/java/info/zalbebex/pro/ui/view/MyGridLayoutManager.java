/*
 * GridLayoutManager whose vertical scrolling can be switched off at runtime with setScrollEnabled.
 * When it is off, canScrollVertically reports false, so RecyclerView does not scroll it
 * vertically.
 */
package info.zalbebex.pro.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * 可禁止垂直滑动的GridLayoutManager
 * */
public  class MyGridLayoutManager extends GridLayoutManager {
    private boolean scrollEnabled = true;

    public MyGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes){
        super(context,attrs,defStyleAttr,defStyleRes);
    }
    public void setScrollEnabled(boolean flag) {
        this.scrollEnabled = flag;
    }

    public MyGridLayoutManager(Context context, int spanCount) {
        super(context,spanCount );
    }

    @Override
    public boolean canScrollVertically() {
        // Both conditions must hold, so a horizontal grid still reports false even when scrolling
        // is enabled.
        return this.scrollEnabled && super.canScrollVertically();
    }
}
