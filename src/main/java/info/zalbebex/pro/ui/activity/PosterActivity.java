package info.zalbebex.pro.ui.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.privenix.core.http.cases.base.UseCase;

import info.zalbebex.pro.http.api.service.UserService;
import info.zalbebex.pro.init.DiBaseActivity;
import info.zalbebex.pro.mvp.model.entity.BasePagingResult;
import info.zalbebex.pro.mvp.model.entity.Collection;
import info.zalbebex.pro.ui.view.PosterCanvasView;
import info.zalbebex.pro.util.EmptyUtil;
import info.zalbebex.pro.util.ToastComponent;

import java.util.List;

/**
 * Share poster of the user's collection: the newest collected covers in a 3x3 grid with the
 * user's QR code (PosterCanvasView), and a button that saves the poster to the album.
 */
public class PosterActivity extends DiBaseActivity {

    PosterCanvasView posterView;

    @Override
    protected View provideContentView() {
        int margin = getResources().getDisplayMetrics().widthPixels / 20;
        int posterWidth = getResources().getDisplayMetrics().widthPixels - margin * 2;

        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        content.setPadding(margin, margin, margin, margin);

        posterView = new PosterCanvasView(this, null);
        // Three rows of covers in 3:4 cells plus the footer.
        content.addView(posterView, new LinearLayout.LayoutParams(posterWidth, posterWidth * 3 / 2));

        Button saveButton = new Button(this);
        saveButton.setText("保存海报");
        saveButton.setOnClickListener(view -> posterView.shareAsPoster());
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.topMargin = margin;
        content.addView(saveButton, buttonParams);

        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(content);
        return scrollView;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        UseCase.get(UserService.class).getCollections("TIME_DESC")
                .compose(this.<BasePagingResult<Collection>>bindToLifecycle())
                .subscribe(this::showCollections, e -> ToastComponent.showError("收藏加载失败!"));
    }

    private void showCollections(BasePagingResult<Collection> result) {
        List<Collection> collections = result.getResults();
        if (EmptyUtil.isEmpty(collections)) {
            ToastComponent.showInfo("还没有收藏哦~");
            return;
        }
        posterView.setCollections(collections);
    }

    @Override
    protected void afterCreate() {
    }

    @Override
    protected void onDestroy() {
        if (posterView != null) {
            posterView.releaseResources();
        }
        super.onDestroy();
    }
}
