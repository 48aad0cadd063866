/*
 * Shows each AnimeCategory as a circle-cropped image loaded through GlideUtils next to its name,
 * using the item_category layout. The constructor is protected, so only this package or subclasses
 * create it.
 */
package info.zalbebex.pro.ui.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import info.zalbebex.pro.R;
import info.zalbebex.pro.mvp.model.entity.AnimeCategory;
import info.zalbebex.pro.util.glide.GlideImageConfig;
import info.zalbebex.pro.util.glide.GlideUtils;

public class CategoryAdapter extends BaseQuickAdapter<AnimeCategory, BaseViewHolder> {


    @Override
    protected void convert(BaseViewHolder holder, AnimeCategory item) {
        ImageView iv_cover = holder.getView(R.id.iv_cover);
        // Circle cropping is requested on each load, so every image is drawn round whatever its
        // source shape.
        GlideUtils.loadImage(GlideImageConfig.newBuilder()
                .setImageView(iv_cover)
                .setUrl(item.getImg())
                .setCircleCrop(true)
                .build());
        holder.setText(R.id.tv_name, item.getName());

    }

    protected CategoryAdapter() {
        super(R.layout.item_category);
    }
}
