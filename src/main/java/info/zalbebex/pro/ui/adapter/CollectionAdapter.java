/*
 * Renders saved collection entries as rows with a cover, a source and watch-progress line, an
 * optional update line, the title and the save time; taps and long presses on parts of a row are
 * passed to the child click listeners registered on this adapter.
 */
package info.zalbebex.pro.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import info.zalbebex.pro.R;
import info.zalbebex.pro.mvp.model.entity.Collection;
import info.zalbebex.pro.util.EmptyUtil;
import info.zalbebex.pro.util.cache.SourceCache;
import info.zalbebex.pro.util.glide.GlideImageConfig;
import info.zalbebex.pro.util.glide.GlideUtils;

import java.util.List;

public class CollectionAdapter extends BaseQuickAdapter<Collection, BaseViewHolder> {

    private String playTitle=null;



    public CollectionAdapter(@Nullable List<Collection> data) {
        super(R.layout.item_collection, data);
        // Taps on content and the more button go to the child click listener, a long press on
        // content to the child long-click listener.
        addChildClickViewIds(R.id.content,R.id.iv_more);
        addChildLongClickViewIds(R.id.content);

    }

    @Override
    protected void convert(BaseViewHolder holder, Collection item) {

        ImageView iv_img = holder.getView(R.id.iv_img);
        TextView tv_play = holder.getView(R.id.tv_play);
        TextView tv_update = holder.getView(R.id.tv_update);

        GlideUtils.loadImage(GlideImageConfig.newBuilder()
                .setImageView(iv_img)
                .setUrl(item.getCover())
                .build());

        // The source label comes from SourceCache keyed by the entry's URL and is wrapped in 【】;
        // watch progress is appended only when a latest play title exists.
        tv_play.setText("【"+SourceCache.getSourceName(item.getUrl())+"】");

        if (EmptyUtil.isNotEmpty(item.getLatestPlayTitle())){
            tv_play.append(" 观看到「" + item.getLatestPlayTitle() + "」话");
        }

        // Visibility is set in both branches so a recycled row never keeps an update line from an
        // earlier entry.
        if (EmptyUtil.isEmpty(item.getUpdate())) {
            tv_update.setVisibility(View.GONE);
        } else {
            tv_update.setVisibility(View.VISIBLE);
            tv_update.setText("更新到「" + item.getUpdate() + "」话");
        }


        holder.setText(R.id.tv_title, item.getTitle());
        holder.setText(R.id.tv_time, "收藏时间: " +item.getCreateTime());



    }
}
