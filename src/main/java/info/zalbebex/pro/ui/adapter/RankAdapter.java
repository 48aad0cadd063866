/*
 * Shows ranking cards with a title, a count followed by "热度", and a cover image loaded through
 * GlideUtils.
 */
package info.zalbebex.pro.ui.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import info.zalbebex.pro.R;
import info.zalbebex.pro.mvp.model.entity.Ranking;
import info.zalbebex.pro.util.glide.GlideImageConfig;
import info.zalbebex.pro.util.glide.GlideUtils;

public class RankAdapter extends BaseQuickAdapter<Ranking, BaseViewHolder> {

    public RankAdapter() {
        super(R.layout.item_rank_card);
    }

    @Override
    protected void convert(BaseViewHolder helper, Ranking item) {
        helper.setText(R.id.tv_title, item.getTitle());
        // The count is concatenated as is, e.g. 120 becomes "120热度".
        helper.setText(R.id.tv_count, item.getCount() + "热度");
        ImageView coverView = helper.getView(R.id.iv_cover);
        GlideImageConfig glideImageConfig = GlideImageConfig.newBuilder()
                .setImageView(coverView)
                .setUrl(item.getCover())
                .build();
        GlideUtils.loadImage(glideImageConfig);
    }
}
