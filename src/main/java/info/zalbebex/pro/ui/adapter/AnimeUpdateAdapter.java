/*
 * Renders AnimeDetail entries as ranking-style rows with a center-cropped cover, the title and the
 * name of the newest episode, spacing each row according to its position.
 */
package info.zalbebex.pro.ui.adapter;

import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import info.zalbebex.pro.R;
import info.zalbebex.pro.mvp.model.entity.AnimeDetail;
import info.zalbebex.pro.mvp.model.entity.Episode;
import info.zalbebex.pro.util.SizeUtils;
import info.zalbebex.pro.util.glide.GlideImageConfig;
import info.zalbebex.pro.util.glide.GlideUtils;

import java.util.List;

public class AnimeUpdateAdapter extends BaseQuickAdapter<AnimeDetail, BaseViewHolder> {

    public AnimeUpdateAdapter(@Nullable List<AnimeDetail> data) {
        super(R.layout.item_ranking, data);

    }

    @Override
    protected void convert(BaseViewHolder holder, AnimeDetail item) {
        ConstraintLayout parent = holder.getView(R.id.parent);
        ImageView iv_cover = holder.getView(R.id.iv_cover);
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) parent.getLayoutParams();

        // Margins are set in both branches because rows are recycled; the first row gets 12dp
        // above and below, every later row only 12dp below, so each gap between rows is 12dp.
        if (getItemPosition(item) == 0) {
            layoutParams.topMargin = SizeUtils.dp2px(12f);
            layoutParams.bottomMargin = SizeUtils.dp2px(12f);
        } else {
            layoutParams.topMargin = 0;

            layoutParams.bottomMargin = SizeUtils.dp2px(12f);
        }
        parent.setLayoutParams(layoutParams);
        GlideUtils.loadImage(GlideImageConfig.newBuilder()
                .setImageView(iv_cover)
                .setCenterCrop(true)
                .setUrl(item.getCover())
                .build());
        holder.setText(R.id.tv_title, item.getTitle());
        // Takes the first episode list and treats its last entry as the newest; getEpisodes() and
        // that first list must both be non-empty or these lookups throw.
        List<Episode> episodes = item.getEpisodes().get(0);
        String name = episodes.get(episodes.size() - 1).getName();
        holder.setText(R.id.tv_status, "更新到" + name);
        holder.setVisible(R.id.tv_count,false);

    }


}
