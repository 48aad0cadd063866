/*
 * Binds watch-history Collection entries into item_history rows with load-more support. Each row
 * shows the cover and a source tag from SourceCache in 【】 brackets, with the last watched episode
 * appended when known. An update line appears only when the entry has an update value, followed by
 * the title and creation time. The content view is registered for both child click and child long
 * click.
 */
package info.zalbebex.pro.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import info.zalbebex.pro.R;
import info.zalbebex.pro.mvp.model.entity.Collection;
import info.zalbebex.pro.util.EmptyUtil;
import info.zalbebex.pro.util.cache.SourceCache;
import info.zalbebex.pro.util.glide.GlideImageConfig;
import info.zalbebex.pro.util.glide.GlideUtils;

import java.util.List;

public class HistoryAdapter extends BaseQuickAdapter<Collection, BaseViewHolder> implements LoadMoreModule {
    public HistoryAdapter(@Nullable List<Collection> data) {
        super(R.layout.item_history, data);
        // The owner's child-click and child-long-click listeners both fire from this same content
        // view.
        addChildClickViewIds(R.id.content);
        addChildLongClickViewIds(R.id.content);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Collection item) {
        ImageView imageView = baseViewHolder.getView(R.id.iv_img);
        TextView tvPlay = baseViewHolder.getView(R.id.tv_play);
        TextView tvUpdate = baseViewHolder.getView(R.id.tv_update);
        GlideUtils.loadImage(GlideImageConfig.newBuilder()
                .setImageView(imageView)
                .setUrl(item.getCover())
                .build());
        // The bracketed source is shown even when no episode is known. Source "X" with latest
        // title "12" gives "【X】 观看到「12」话".
        tvPlay.setText("【" + SourceCache.getSourceName(item.getUrl()) + "】");
        if (EmptyUtil.isNotEmpty(item.getLatestPlayTitle())) {
            tvPlay.append(" 观看到「" + item.getLatestPlayTitle() + "」话");
        }
        // Visibility is set both ways because rows are recycled. A null or empty update hides the
        // line.
        if (EmptyUtil.isEmpty(item.getUpdate())) {
            tvUpdate.setVisibility(View.GONE);
        } else {
            tvUpdate.setVisibility(View.VISIBLE);
            tvUpdate.setText("更新到「" + item.getUpdate() + "」话");
        }
        baseViewHolder.setText(R.id.tv_title, item.getTitle());
        baseViewHolder.setText(R.id.tv_time, item.getCreateTime());
    }
}
