package info.zalbebex.pro.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;

import info.zalbebex.pro.R;
import info.zalbebex.pro.ui.view.DiVideoPlayer;

/**
 * Binds the views that provideContentView builds into the play page, and wires the danmaku
 * send text to openDanmuLayout and the danmaku switch to controlDanmu.
 */
public class PlayDetailActivity_ViewBinding implements Unbinder {
    private PlayDetailActivity target;

    private View sendDanmuView;
    private View danmuView;

    @UiThread
    public PlayDetailActivity_ViewBinding(PlayDetailActivity target, View source) {
        this.target = target;

        View view;
        target.cl_parent = Utils.findRequiredViewAsType(source, R.id.cl_parent, "field 'cl_parent'", ConstraintLayout.class);
        target.tv_retry_load = Utils.findRequiredViewAsType(source, R.id.tv_retry_load, "field 'tv_retry_load'", TextView.class);
        target.tv_switch_mode = Utils.findRequiredViewAsType(source, R.id.tv_switch_mode, "field 'tv_switch_mode'", TextView.class);
        target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
        view = Utils.findRequiredView(source, R.id.iv_danmu, "field 'iv_danmu' and method 'controlDanmu'");
        target.iv_danmu = Utils.castView(view, R.id.iv_danmu, "field 'iv_danmu'", ImageView.class);
        danmuView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.controlDanmu();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_send_danmu, "field 'tv_send_danmu' and method 'openDanmuLayout'");
        target.tv_send_danmu = Utils.castView(view, R.id.tv_send_danmu, "field 'tv_send_danmu'", TextView.class);
        sendDanmuView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.openDanmuLayout();
            }
        });
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager2.class);
        target.videoPlayer = Utils.findRequiredViewAsType(source, R.id.video_player, "field 'videoPlayer'", DiVideoPlayer.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PlayDetailActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.cl_parent = null;
        target.tv_retry_load = null;
        target.tv_switch_mode = null;
        target.tabLayout = null;
        target.iv_danmu = null;
        target.tv_send_danmu = null;
        target.viewPager = null;
        target.videoPlayer = null;

        danmuView.setOnClickListener(null);
        danmuView = null;
        sendDanmuView.setOnClickListener(null);
        sendDanmuView = null;
    }
}
