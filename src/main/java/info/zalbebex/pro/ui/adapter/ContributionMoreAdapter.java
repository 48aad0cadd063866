/*
 * Binds Anime entries into cards showing a cover image, title and username. convert sizes the
 * cover from the itemWidth field, with a height of 70% of the width, and only then loads the image
 * through GlideUtils. The constructor is protected and passes layout id 0 to the base adapter.
 */
package info.zalbebex.pro.ui.adapter;

import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import info.zalbebex.pro.R;
import info.zalbebex.pro.mvp.model.entity.Anime;
import info.zalbebex.pro.util.glide.GlideImageConfig;
import info.zalbebex.pro.util.glide.GlideUtils;

public class ContributionMoreAdapter extends BaseQuickAdapter<Anime, BaseViewHolder> {

    /**
     * Cover width in pixels, read on every bind. For example, 300 gives a 300×210 cover.
     */
    int itemWidth;

    //构造函数
    protected ContributionMoreAdapter() {
        super(0);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, final Anime anime) {

        ConstraintLayout content = baseViewHolder.getView(R.id.parent);
        //设置图片的宽高
        ImageView ivCover = baseViewHolder.getView(R.id.iv_cover);

        // The int cast truncates the height: a width of 301 gives 210.7, which becomes 210.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(itemWidth, (int) (itemWidth * 0.7));

        ivCover.setLayoutParams(lp);

        //加载图片
        GlideUtils.loadImage(GlideImageConfig.newBuilder()
                .setImageView(ivCover)
                .setUrl(anime.getImg())
                .build());

        baseViewHolder.setText(R.id.tv_name, anime.getTitle());

        // The tv_update view shows the uploader's username.
        baseViewHolder.setText(R.id.tv_update, anime.getUsername());

    }



}
