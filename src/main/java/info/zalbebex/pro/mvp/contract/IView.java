package info.zalbebex.pro.mvp.contract;

import android.content.Intent;

import androidx.annotation.NonNull;

/**
 * View基类
 */
public interface IView {
    /**
     * 显示加载
     */
    void showLoading();

    /**
     * 隐藏加载
     */
    void hideLoading();

    /**
     * toast消息
     */
    void showToast(@NonNull String string);

    /**
     * 携带数据跳转界面
     */
    void startActivity2(@NonNull Intent intent);
}
