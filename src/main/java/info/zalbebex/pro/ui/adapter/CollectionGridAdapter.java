/*
 * Shows collection entries as grid cells with a cover, the title and, when present, the last
 * watched episode.
 */
package info.zalbebex.pro.ui.adapter;

import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import info.zalbebex.pro.R;
import info.zalbebex.pro.mvp.model.entity.Collection;
import info.zalbebex.pro.util.EmptyUtil;
import info.zalbebex.pro.util.glide.GlideImageConfig;
import info.zalbebex.pro.util.glide.GlideUtils;

import java.util.List;

public class CollectionGridAdapter extends BaseQuickAdapter<Collection, BaseViewHolder> {

    public CollectionGridAdapter(@Nullable List<Collection> data) {
        super(R.layout.item_anime, data);

    }

    @Override
    protected void convert(BaseViewHolder holder, Collection item) {
        ImageView iv_cover = holder.getView(R.id.iv_cover);
        GlideUtils.loadImage(GlideImageConfig.newBuilder()
                .setImageView(iv_cover)
                .setUrl(item.getCover())
                .build());
        holder.setText(R.id.tv_name, item.getTitle());
        // Visibility and text are both reset for empty values, so a recycled cell never shows a
        // previous entry's progress.
        holder.setVisible(R.id.tv_update, EmptyUtil.isNotEmpty(item.getLatestPlayTitle()));
        if (EmptyUtil.isNotEmpty(item.getLatestPlayTitle())) {
            // The label wraps the title in 「」, so a latest play title of 12 gives 观看到「12」话.
            holder.setText(R.id.tv_update, "观看到「" + item.getLatestPlayTitle() + "」话");
        }else {
            holder.setText(R.id.tv_update, "");
        }

    }


}
