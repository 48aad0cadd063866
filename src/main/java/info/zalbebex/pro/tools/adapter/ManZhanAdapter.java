/*
 * List adapter that inflates item_manzhan for every row and fills it from one ManZhan item: name,
 * time, address and tag go into text views and the cover URL is loaded into the image view through
 * GlideUtils. The list itself and row recycling are handled by BaseQuickAdapter, which calls
 * convert for each row as it is bound.
 */
package info.zalbebex.pro.tools.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import info.zalbebex.pro.R;
import info.zalbebex.pro.mvp.model.entity.tools.ManZhan;
import info.zalbebex.pro.util.glide.GlideImageConfig;
import info.zalbebex.pro.util.glide.GlideUtils;

import java.util.List;

public class ManZhanAdapter extends BaseQuickAdapter<ManZhan, BaseViewHolder> {

    /**
     * The list may be null; it is passed as is to BaseQuickAdapter with the row layout.
     */
    public ManZhanAdapter(@Nullable List<ManZhan> data) {
        super(R.layout.item_manzhan, data);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, ManZhan item) {
        TextView tvName = baseViewHolder.getView(R.id.tv_name);
        TextView tvTime = baseViewHolder.getView(R.id.tv_time);
        TextView tvAddress = baseViewHolder.getView(R.id.tv_address);
        TextView tvTag = baseViewHolder.getView(R.id.tv_tags);
        ImageView ivImg = baseViewHolder.getView(R.id.iv_img);


        tvName.setText(item.getName());
        tvTime.setText(item.getTime());
        tvAddress.setText(item.getAddress());
        tvTag.setText(item.getTag());
        // Each bind loads the current item's cover, so a recycled row shows the image of the item
        // it now holds.
        GlideUtils.loadImage(GlideImageConfig.newBuilder()
                .setImageView(ivImg)
                .setUrl(item.getCover())
                .build());
    }
}
