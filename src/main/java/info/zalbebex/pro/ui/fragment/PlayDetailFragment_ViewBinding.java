package info.zalbebex.pro.ui.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import info.zalbebex.pro.R;

/**
 * ==============================================
 *  Butterknife 视图绑定类
 * ==============================================
 * 
 * 作用：为 PlayDetailFragment 绑定视图
 * 
 * 功能：
 *   - 将布局中的视图注入到 PlayDetailFragment 的成员变量中
 */
public class PlayDetailFragment_ViewBinding implements Unbinder {
    // 持有 PlayDetailFragment 的引用
    private PlayDetailFragment target;

    @UiThread  // 标记为应在 UI 线程调用
    public PlayDetailFragment_ViewBinding(PlayDetailFragment target, View source) {
        // The lookup below throws if source lacks R.id.recyclerView or that view is not a
        // RecyclerView, so the field is non-null after construction.
        this.target = target;

        // 绑定 recyclerView 视图
        // R.id.recyclerView：XML 布局中定义的 ID
        // RecyclerView：视图类型
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, 
                "field 'recyclerView'", RecyclerView.class);
    }  // PlayDetailFragment_ViewBinding() 构造方法结束

    /**
     * 解绑方法
     * 
     * 作用：释放所有绑定的视图引用
     */
    @Override
    @CallSuper  // 要求子类重写时必须调用 super.unbind()
    public void unbind() {
        PlayDetailFragment target = this.target;
        // target is cleared before the field, so a repeated unbind hits this check and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // 释放视图引用，断开与 Fragment 的关联
        target.recyclerView = null;
    }  // unbind() 方法结束
}  // PlayDetailFragment_ViewBinding 类结束
