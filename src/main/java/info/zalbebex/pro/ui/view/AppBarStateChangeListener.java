/*
 * Turns raw AppBarLayout offsets into three states and calls onStateChanged only when the state
 * differs from the last one seen, so scrolling within a state fires nothing.
 */
package info.zalbebex.pro.ui.view;

import com.google.android.material.appbar.AppBarLayout;

public abstract class AppBarStateChangeListener
        implements AppBarLayout.OnOffsetChangedListener {

    public enum State {
        EXPANDED,   //展开状态
        COLLAPSED,  //折叠状态
        IDLE        //中间状态
    }

    private State state = State.IDLE;  //记录当前状态

    /**
     * Final, so subclasses react only through onStateChanged. With a scroll range of 300, offset 0
     * gives EXPANDED, -300 gives COLLAPSED and -150 gives IDLE. Since the field starts at IDLE, a
     * first intermediate offset reports nothing.
     */
    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
        if (offset == 0) {  //完全展开状态
            if (state != State.EXPANDED) {
                onStateChanged(appBarLayout, State.EXPANDED);  //通知状态改变
            }
            state = State.EXPANDED;  //更新状态
        } else if (Math.abs(offset) >= appBarLayout.getTotalScrollRange()) {  //完全折叠状态
            if (state != State.COLLAPSED) {
                onStateChanged(appBarLayout, State.COLLAPSED);  //通知状态改变
            }
            state = State.COLLAPSED;  //更新状态
        } else {  //中间状态
            if (state != State.IDLE) {
                onStateChanged(appBarLayout, State.IDLE);  //通知状态改变
            }
            state = State.IDLE;  //更新状态
        }
    }

    public abstract void onStateChanged(AppBarLayout appBarLayout, State state);  //由子类实现状态改变的通知方法

}
