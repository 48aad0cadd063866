/*
 * Lays out a staggered grid of image thumbnails with load-more support. Each cell's width comes
 * from the RecyclerView's inner width divided by the span count. Its height comes from the image's
 * own aspect ratio, or from a fixed ratio when no height is known. The layout manager must be a
 * StaggeredGridLayoutManager, or the cast in convert throws. Thumbnails are loaded through Glide
 * with a request header attached.
 */
package info.zalbebex.pro.ui.adapter;

import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import info.zalbebex.pro.R;
import info.zalbebex.pro.mvp.model.entity.ImageData;
import info.zalbebex.pro.util.ApiUtils;
import info.zalbebex.pro.util.SizeUtils;
import info.zalbebex.pro.util.glide.GlideImageConfig;
import info.zalbebex.pro.util.glide.GlideUtils;

/**
 * 图片适配器
 */
public class ImageAdapter extends BaseQuickAdapter<ImageData, BaseViewHolder> implements LoadMoreModule {

    private int itemWidth;

    @Override
    protected void convert(BaseViewHolder helper, ImageData item) {
        CardView cardView = (CardView) helper.getView(R.id.cardview);
        ImageView iv_item = (ImageView) helper.getView(R.id.iv_item);
        RecyclerView recyclerView = getRecyclerView();
        // Recomputed on every bind from the live RecyclerView; e.g. a 1080px width with no padding
        // and 2 spans gives 540.
        itemWidth = (recyclerView.getWidth() - recyclerView.getPaddingLeft() - recyclerView.getPaddingRight())
                / ((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).getSpanCount();
        // The fallback ratio gives 540 * 0.667 = 360 for a 540px cell.
        int imageHeight = (int) (itemWidth * 0.667);
        if (item.getH() != 0) {
            // The float cast avoids integer division; e.g. h=1200 and w=800 give 1.5 * 540 = 810.
            imageHeight = (int) (((float) item.getH() / item.getW()) * itemWidth);
        }
        cardView.setLayoutParams(new StaggeredGridLayoutManager.LayoutParams(itemWidth, imageHeight));
        // The image is 6dp smaller than the card on each axis, leaving a margin inside the card.
        iv_item.setLayoutParams(new FrameLayout.LayoutParams(itemWidth - SizeUtils.dp2px(6), imageHeight - SizeUtils.dp2px(6)));

        // Thumbnails are requested with a Referer header taken from ApiUtils.wallpaperThumbReferer.
        GlideUrl glideUrl = new GlideUrl(item.getSmallUrl(), new LazyHeaders.Builder()
                .addHeader("Referer", ApiUtils.wallpaperThumbReferer)
                .build());
        // A GlideUrl model is passed instead of a plain URL string so that the header set above
        // travels with the request.
        GlideImageConfig glideImageConfig = GlideImageConfig.newBuilder()
                .setImageView(iv_item)
                .setModel(glideUrl)
                .build();
        GlideUtils.loadImage(glideImageConfig);
    }

    protected ImageAdapter() {
        super(R.layout.item_image);
    }
}
