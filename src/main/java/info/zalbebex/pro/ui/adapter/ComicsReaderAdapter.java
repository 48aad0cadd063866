/*
 * Feeds the comic reader list with three item types: 0 and 2 are page images drawn centered or not
 * in a ComicsView, and 1 is a title or status row. Page images are fetched as bitmaps through
 * Glide with shared request options and headers built from the referer and user agent, then handed
 * to a ComicPageTarget. The referer, image size factor and reader mode can change while reading;
 * the size and mode setters trigger a full rebind and write static fields that other code also
 * reads.
 */
package info.zalbebex.pro.ui.adapter;

import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.privenix.core.utils.ScreenUtil;

import info.zalbebex.pro.ComicConstants;
import info.zalbebex.pro.R;
import info.zalbebex.pro.http.api.Api;
import info.zalbebex.pro.mvp.model.entity.Episode;
import info.zalbebex.pro.ui.view.ComicsView;
import info.zalbebex.pro.util.ApiUtils;
import info.zalbebex.pro.util.EmptyUtil;
import info.zalbebex.pro.util.HttpParamUtil;
import info.zalbebex.pro.util.ResUtil;
import info.zalbebex.pro.util.Spanny;
import info.zalbebex.pro.util.WebUtils;
import info.zalbebex.pro.util.comics.ComicPageTarget;
import info.zalbebex.pro.util.comics.FullSizeComicPageTarget;
import info.zalbebex.pro.util.glide.MwaiGlideUrl;

import java.util.List;

/**
 * 漫画阅读页面适配器
 */
public class ComicsReaderAdapter extends BaseMultiItemQuickAdapter<Episode, BaseViewHolder> {
    private String referer;
    private float imageSizeFactor = 1.0f;
    /**
     * Built in the constructor: RGB_565 uses two bytes per pixel instead of four, DATA keeps the
     * downloaded source bytes in the disk cache, and dontAnimate skips transition effects between
     * pages.
     */
    RequestOptions requestOptions = new RequestOptions();
    private View.OnClickListener retryClickListener;
    /**
     * Screen width and user agent are read once when the adapter is created and reused for every
     * request.
     */
    int imageWidth = ScreenUtil.getScreenWidth();
    private String userAgent =WebUtils.getUserAgent();


    public ComicsReaderAdapter(@Nullable List<Episode> data) {
        this(data, null);
    }

    public ComicsReaderAdapter(@Nullable List<Episode> data, View.OnClickListener retryClickListener) {
        super(data);
        addItemType(0, R.layout.item_reader_image
        );
        addItemType(1, R.layout.item_reader_title
        );
        addItemType(2, R.layout.item_reader_image2
        );
        requestOptions = requestOptions
                .error(R.drawable.image_err)
                .placeholder(R.drawable.reader_progress)
                .priority(Priority.HIGH)
                .dontAnimate()
                .format(DecodeFormat.PREFER_RGB_565)
                .diskCacheStrategy(DiskCacheStrategy.DATA);
        this.retryClickListener = retryClickListener;

    }

    private void loadImage(String img, ComicsView imageView) {

        // Decodes at the screen width with the height left at its original value, and delivers the
        // bitmap to a ComicPageTarget wrapping the page view.
        Glide.with(getContext())
                .asBitmap()
                .load(getGlideUrl(img))
                .apply(requestOptions)
                .override(imageWidth, Target.SIZE_ORIGINAL)
                .into(new ComicPageTarget(imageView));

    }

    private Object getGlideUrl(String imgUrl) {
        LazyHeaders.Builder builder = new LazyHeaders.Builder();
        // Referer is sent only for images not served from ApiUtils.baseUrl and only when a referer
        // is set.
        if (!imgUrl.startsWith(ApiUtils.baseUrl)
                && !EmptyUtil.isEmpty(getReferer())) {
            builder.addHeader("Referer", getReferer());
        }
        if (EmptyUtil.isNotEmpty(userAgent)) {
            builder.addHeader("User-Agent", userAgent);
        }
        // For referers listed in Api.MWAI_REFERERS the URL is split into the origin from
        // HttpParamUtil and the rest, with every occurrence of that origin removed, and passed as
        // an MwaiGlideUrl; other URLs use a plain GlideUrl with the same headers.
        if (EmptyUtil.isNotEmpty(getReferer()) && Api.MWAI_REFERERS.contains(getReferer())) {
            String origin = HttpParamUtil.getOrigin(imgUrl);
            String strUrl = imgUrl.replace(origin, "");
            return new MwaiGlideUrl(origin, strUrl, builder.build());

        } else {
            return new GlideUrl(imgUrl, builder.build());
        }
    }


    @Override
    protected void convert(BaseViewHolder helper, Episode item) {
        if (item.getItemType() == 0) {
            ComicsView imageView = helper.getView(R.id.imageView);
            imageView.setImageSizeFactor(imageSizeFactor);
            imageView.setCentered(true);
            // Clearing first keeps a recycled view from showing the previous page while the new
            // one loads.
            imageView.clearImages();
            loadImage(item.getLink(), imageView);
        } else if (item.getItemType() == 2) {
            ComicsView imageView = helper.getView(R.id.imageView);
            imageView.setImageSizeFactor(imageSizeFactor);
            imageView.setCentered(false);
            imageView.clearImages();
            loadImage(item.getLink(), imageView);
        } else {
            FrameLayout parent = helper.getView(R.id.parent);
            ViewGroup.LayoutParams layoutParams = parent.getLayoutParams();
            // Reader mode 0 lets the status row wrap its content; any other mode makes it fill the
            // parent.
            layoutParams.height = ComicConstants.readerMode == 0
                    ?ViewGroup.LayoutParams.WRAP_CONTENT
                    :ViewGroup.LayoutParams.MATCH_PARENT;
            TextView tv_title = helper.getView(R.id.tv_title);
            if (retryClickListener != null) {
                tv_title.setOnClickListener(retryClickListener);
            }
            ProgressBar progressBar = helper.getView(R.id.progressBar);
            // Failure is checked before loading, so a name containing both words gets the red
            // failure style; names with neither word hide the progress bar.
            if (item.getName().contains("失败")) {
                progressBar.setIndeterminate(false);
                progressBar.setVisibility(View.VISIBLE);
                Spanny ss = new Spanny(item.getName(),
                        new ForegroundColorSpan(ResUtil.getColor(com.qmuiteam.qmui.R.color.qmui_config_color_red)));
                tv_title.setText(ss);
            } else if (item.getName().contains("加载")) {
                progressBar.setIndeterminate(true);
                progressBar.setVisibility(View.VISIBLE);
                // Adds a half-size gray hint line under the loading text telling the user that a
                // tap reloads.
                Spanny ss = new Spanny(item.getName())
                        .appendWithSpans("\n点击可重新加载",
                                new RelativeSizeSpan(0.5f),
                                new ForegroundColorSpan(ResUtil.getColor(com.qmuiteam.qmui.R.color.qmui_config_color_gray_1)));
                tv_title.setText(ss);
            } else {
                progressBar.setIndeterminate(false);
                progressBar.setVisibility(View.GONE);
                tv_title.setText(item.getName());
            }
        }
    }

    public float getImageSizeFactor() {
        return imageSizeFactor;
    }

    public String getReferer() {
        return referer;
    }

    public int getReaderMode() {
        return ComicConstants.readerMode;
    }

    @Override
    public void onViewRecycled(@NonNull BaseViewHolder holder) {
        super.onViewRecycled(holder);

        // Only holders with an imageView are cleared; cancelling the Glide request keeps a late
        // load from landing in a reused view, and any exception is printed and swallowed.
        ComicsView comicsView = holder.getViewOrNull(R.id.imageView);
        if (comicsView != null) {
            try {
                if (comicsView.getContext() != null) {
                    Glide.with(comicsView.getContext()).clear(comicsView);
                }
                comicsView.clearImages();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 设置图片尺寸
     */
    public void setImageSizeFactor(float imageSizeFactor) {
        // The factor is also written to a static field on ComicPageTarget, so it applies to
        // every instance. The full refresh rebinds every page at the new size.
        ComicPageTarget.scale = imageSizeFactor;
        this.imageSizeFactor = imageSizeFactor;
        notifyDataSetChanged();
    }

    /**
     * Any referer without baidu.com, including null or empty, is stored unchanged and later read
     * by getGlideUrl.
     */
    public void setReferer(String referer) {
        //            当为百度图片时，使用默认referer加载
        if (EmptyUtil.isNotEmpty(referer)
                && referer.contains("baidu.com")) {
            this.referer = Api.DEFAULT_REFERER;
        }else {
            this.referer = referer;
        }
    }

    /**
     * Writes the static ComicConstants.readerMode, so the mode reaches beyond this adapter; the
     * full refresh resizes every status row.
     */
    public void setReaderMode(int mode) {
        ComicConstants.readerMode = mode;
        notifyDataSetChanged();
    }

    /**
     * Rewrites the origin of image links to the given value, skipping title rows and empty links;
     * an empty argument does nothing.
     */
    public void replaceBaseUrl(String referer) {
        if (EmptyUtil.isEmpty(referer)) return;

        for (int i = 0; i < getData().size(); i++) {
            Episode entity = getData().get(i);
            if (entity.getItemType() == 1||EmptyUtil.isEmpty(entity.getLink()))continue;
            String imgUrl = entity.getLink();
                String origin = HttpParamUtil.getOrigin(imgUrl);
                // Returns at the first image whose origin already equals the new value, leaving
                // later links untouched and skipping the refresh.
                if (origin.equals(referer)) return;
                // replace swaps every occurrence of the origin string in the link, not only the
                // leading one.
                imgUrl = imgUrl.replace(origin, referer);
                entity.setLink(imgUrl);

        }
        notifyDataSetChanged();
    }

}
