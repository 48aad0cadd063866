package info.zalbebex.pro.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;

import java.lang.reflect.Field;

/**
 * 停止 AppBarLayout 惯性滑动的 Behavior
 *
 * */
public class FixAppBarLayoutBehavior extends AppBarLayout.Behavior {
    // 【关键】Behavior 内部的 scroller 字段，通过反射读取（见 initScrollerField）
    private Field scrollerField;
    // 【关键】标记是否已经尝试过反射，避免重复反射带来的性能开销
    private boolean scrollerResolved = false;

    /**
     * Reflection is deferred; stopFling() resolves the field on first use.
     */
    public FixAppBarLayoutBehavior(){
        super();
        // 【关键】无参构造不做反射，初始化延迟到 stopFling() 中进行
    }

    /**
     * 【关键】通用方法：沿父类链向上查找字段
     * 原理：getDeclaredField 在当前类未命中时继续到 superClass 逐级查找
     */
    private Field findField(Class<?> cls, String name) {
        // 【关键】逐级向上遍历类继承链，定位声明该字段的类
        while (cls != null) {
            try {
                // 【关键】getDeclaredField 仅查找声明的字段（不包含继承），所以需逐层上溯
                return cls.getDeclaredField(name);
            } catch (NoSuchFieldException ignored) {
                // 不在当前类，继续在父类中查找
            }
            // 【关键】把类对象切到父类，继续循环
            cls = cls.getSuperclass();
        }
        // 【关键】一直未找到则返回 null；调用方要做空值保护
        return null;
    }

    /**
     * 【关键】初始化 scroller 字段（只初始化一次）
     * 反射 + setAccessible(true) 使我们在运行时获得对私有字段 "scroller" 的访问权限
     */
    private void initScrollerField() {
        // 【关键】已初始化过就直接返回，避免每次滚动都做字段查找
        if (scrollerResolved) return;
        // scrollerResolved is set only when no exception escapes. If setAccessible throws, the
        // lookup is retried on the next call.
        try {
            // 【关键】从当前实例的类开始，沿父类链向上寻找名为 "scroller" 的字段
            scrollerField = findField(getClass(), "scroller");
            if (scrollerField != null) {
                // 【关键】允许访问私有字段
                scrollerField.setAccessible(true);
            }
            // 【关键】标记已初始化，避免重复反射
            scrollerResolved = true;
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * 【关键】停止当前的 fling（惯性滑动）
     * 核心：从当前 Behavior 实例取出 scroller，如处于运行中则立刻 abortAnimation()
     */
    private void stopFling() {
        // 【关键】尚未初始化就先做一次初始化（确保至少第一次能取到字段）
        if (!scrollerResolved) initScrollerField();
        try {
            // If no "scroller" field exists, stopFling does nothing and flings run as in the
            // parent Behavior.
            if (scrollerField != null) {
                // 【关键】从当前 Behavior 对象里取出 OverScroller
                Object o = scrollerField.get(this);
                if (o instanceof OverScroller) {
                    OverScroller scroller = (OverScroller) o;
                    // 【关键】只有在未结束的惯性滑动时才中止，避免无谓的调用
                    if (!scroller.isFinished()) {
                        // 【关键】立即终止当前惯性动画，AppBarLayout 将停止继续展开/收起
                        scroller.abortAnimation();
                    }
                }
            }
        } catch (Exception ignored) { /* 字段被移除或类型变更时，静默兼容 */ }
    }

    // 滑动
     @Override
     public void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout,@NonNull AppBarLayout abl,@NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
         // 【关键】触摸滚动中 dy<0 且 target 已到顶部（不能再向上滚动）时立刻 stopFling
         if (type == ViewCompat.TYPE_TOUCH && dy < 0 && !target.canScrollVertically(-1))
             // 【关键】在父类继续处理消费之前，先停止当前的 fling，保证“上限即停”
             stopFling();
         // The parent still consumes the scroll whether or not the fling was stopped.
         super.onNestedPreScroll(coordinatorLayout, abl, target, dx, dy, consumed, type);
     }

    // onStartNestedScroll
    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout,@NonNull AppBarLayout abl,@NonNull View directTargetChild, @NonNull View target, int axes, int type) {
        // Any leftover fling is stopped when a nested scroll starts, so it cannot keep moving the
        // bar during the new gesture.
        stopFling();
        return super.onStartNestedScroll(coordinatorLayout, abl, directTargetChild, target, axes, type);
    }

    // onTouchEvent
    @Override
    public boolean onTouchEvent(@NonNull CoordinatorLayout parent, @NonNull AppBarLayout child, @NonNull MotionEvent ev) {
        // 【关键】用户触摸落在 AppBarLayout 本体时会收到 DOWN 事件
        if (ev.getAction() == MotionEvent.ACTION_DOWN)
            // 【关键】如果之前还有 fling，立即停止，避免 DOWN 之后仍以惯性方向移动
            stopFling();
        // Stopping happens only on DOWN; the event is always passed on to the parent.
        return super.onTouchEvent(parent, child, ev);
    }

    // 【关键】XML 构造：使用 <pkg>.FixAppBarLayoutBehavior 作为 layout_behavior 时触发
    public FixAppBarLayoutBehavior(Context context, AttributeSet attrs) {
        super(context,attrs);
        // 【关键】预先做反射初始化
        initScrollerField();
    }
}
