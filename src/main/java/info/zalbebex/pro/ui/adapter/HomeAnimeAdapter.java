/*
 * Binds a mixed home-screen list in which the item type picks both the layout and the entity
 * class. Types 0, 1 and 2 share the anime card layout and are cast to Anime; type 3 uses the
 * module-title layout and is cast to HomeModuleTitle. Each entity must therefore report a type
 * that matches its class, or the cast in convert fails. The title and right-hand text of a module
 * row are registered as child click targets, so taps on them reach the host's child-click listener
 * rather than the row click.
 */
package info.zalbebex.pro.ui.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import info.zalbebex.pro.R;
import info.zalbebex.pro.mvp.model.entity.Anime;
import info.zalbebex.pro.mvp.model.entity.HomeModuleTitle;
import info.zalbebex.pro.mvp.model.webs.Mangabz;
import info.zalbebex.pro.util.EmptyUtil;
import info.zalbebex.pro.util.ScreenUtils;
import info.zalbebex.pro.util.SizeUtils;
import info.zalbebex.pro.util.glide.GlideImageConfig;
import info.zalbebex.pro.util.glide.GlideUtils;

import java.util.List;

public class HomeAnimeAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    private int columnCount = 0;

    public HomeAnimeAdapter(@Nullable List<MultiItemEntity> data) {
        super(data);
        // Computed once from the screen at construction time, so later rotation does not change
        // it; e.g. a 1080px-wide portrait screen at 3x density gives (1080 - 90) / 3 = 330.
        columnCount = (ScreenUtils.getScreenWidth() - SizeUtils.dp2px(30)) / (ScreenUtils.isLandscape() ? 7 : 3);
        addItemType(0, R.layout.item_anime);
        addItemType(1, R.layout.item_anime);
        addItemType(2, R.layout.item_anime);
        addItemType(3, R.layout.item_home_module_title);
        // Only module-title rows contain these views, so only they produce child clicks.
        addChildClickViewIds(R.id.tv_title, R.id.tv_right);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        switch (item.getItemType()) {
            case 0:
            case 1:
            case 2:
                Anime anime = (Anime) item;
                ImageView coverView = (ImageView) helper.getView(R.id.iv_cover);

                GlideImageConfig glideImageConfig = GlideImageConfig.newBuilder()
                        .setImageView(coverView)
                        .setUrl(anime.getImg()).build();
                GlideUtils.loadImage(glideImageConfig);

                helper.setText(R.id.tv_name, anime.getTitle());

                // Both branches set the tag's visibility explicitly, because recycled card views
                // keep whatever state the previous row left. Links that Mangabz.isTureAddress
                // accepts always show a fixed label. Other links show their update text, and the
                // tag collapses when that text is empty.
                if (Mangabz.isTureAddress(anime.getLink())) {
                    helper.setVisible(R.id.tv_update, true);
                    helper.setText(R.id.tv_update, "漫画");
                } else {
                    helper.setText(R.id.tv_update, anime.getUpdate());
                    helper.setGone(R.id.tv_update, EmptyUtil.isEmpty(anime.getUpdate()));
                }
                break;
            case 3:
                HomeModuleTitle title = (HomeModuleTitle) item;
                helper.setText(R.id.tv_title, title.getTitle());
                TextView rightView = helper.getView(R.id.tv_right);
                // TextUtils.isEmpty covers both null and "", so a missing right text hides the
                // view instead of showing blank space.
                if (TextUtils.isEmpty(title.getRightText())) {
                    rightView.setVisibility(View.GONE);
                } else {
                    rightView.setVisibility(View.VISIBLE);
                    rightView.setText(title.getRightText());
                }
                break;
        }
    }
}
