/*
 * Binds short-TV search results into grid cells showing a cover image, a title and a type line,
 * with each cover sized from the screen width. LoadMoreModule adds BaseQuickAdapter's load-more
 * paging to the list.
 */
package info.zalbebex.pro.ui.view;

import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import info.zalbebex.pro.R;
import info.zalbebex.pro.mvp.model.entity.ShortTvSearchResult;
import info.zalbebex.pro.util.ScreenUtils;
import info.zalbebex.pro.util.SizeUtils;
import info.zalbebex.pro.util.glide.GlideImageConfig;
import info.zalbebex.pro.util.glide.GlideUtils;

import java.util.List;

public class ShortTvAdapter extends BaseQuickAdapter<ShortTvSearchResult.Item, BaseViewHolder> implements LoadMoreModule {
    private int itemWidth = 0;
    String source;

    public ShortTvAdapter(@Nullable List<ShortTvSearchResult.Item> data, String source) {
        super(R.layout.item_short_tv, data);
        this.source = source;
        // Computed once per adapter: screen width minus 30dp, split into 4 columns on tablets and
        // 2 otherwise. For example, a 1080px screen where dp2px(30) returns 90 gives (1080 - 90) /
        // 2 = 495 per phone cell.
        itemWidth = (ScreenUtils.getScreenWidth() - SizeUtils.dp2px(30)) / (ScreenUtils.isTablet() ? 4 : 2);
    }

    @Override
    protected void convert(BaseViewHolder holder, ShortTvSearchResult.Item item) {
        ImageView ivTv = holder.getView(R.id.iv_cover);
        // Height is 1.3 times the width, truncated, so 495 becomes 643. New FrameLayout params are
        // set on every bind, which replaces whatever the item layout declared for the cover.
        ivTv.setLayoutParams(new FrameLayout.LayoutParams(itemWidth, (int) (itemWidth * 1.3)));

        // 加载封面图片
        GlideUtils.loadImage(GlideImageConfig.newBuilder().setImageView(ivTv).setUrl(item.getCover())
                .setCrossFade(true)
                .setPriority(Priority.HIGH).build());

        holder.setText(R.id.tv_name, item.getTitle());
        holder.setText(R.id.tv_update, item.getType());
    }
}
