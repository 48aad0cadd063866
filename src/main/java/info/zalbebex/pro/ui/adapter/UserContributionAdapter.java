/*
 * Binds a mixed list of section headers and anime cards. Item type 1 is a ContributionModuleTitle
 * with a right-hand "更多" (more) label. Type 0 is an Anime with a cover, title and username, and
 * any other type binds nothing. Clicks on tv_right are reported through the adapter's child-click
 * listener.
 */
package info.zalbebex.pro.ui.adapter;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import info.zalbebex.pro.R;
import info.zalbebex.pro.mvp.model.entity.Anime;
import info.zalbebex.pro.mvp.model.entity.ContributionModuleTitle;
import info.zalbebex.pro.util.glide.GlideImageConfig;
import info.zalbebex.pro.util.glide.GlideUtils;

public class UserContributionAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {


    private int coverWidth;

    {
        // Registers tv_right for child clicks when the instance is created, before any row is
        // bound.
        addChildClickViewIds(R.id.tv_right);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        switch (item.getItemType()) {
            case 1:
                // The cast relies on every type-1 item being a ContributionModuleTitle. Any other
                // class throws ClassCastException here.
                ContributionModuleTitle moduleTitle = (ContributionModuleTitle) item;
                helper.setText(R.id.tv_title, moduleTitle.getTitle());
                TextView rtv = helper.getView(R.id.tv_right);
                rtv.setText("更多");
                addChildClickViewIds(R.id.tv_right);
                break;
            case 0:
                Anime anime = (Anime) item;

                ImageView iv = helper.getView(R.id.iv_cover);
                // Sizes the cover to coverWidth wide and 0.7 of that tall. For example, 300px wide
                // gives 210px tall.
                iv.setLayoutParams(new FrameLayout.LayoutParams(coverWidth, (int)(coverWidth*0.7)));

                GlideUtils.loadImage(GlideImageConfig.newBuilder().setImageView(iv)
                        .setUrl(anime.getImg())
                        .build());

                helper.setText(R.id.tv_name, anime.getTitle());
                helper.setText(R.id.tv_update, anime.getUsername());
                break;
            default:
                break;
        }
    }
}
