package info.zalbebex.pro.util.glide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import info.zalbebex.pro.util.EmptyUtil;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs a Glide load described by a GlideImageConfig into its ImageView.
 */
public final class GlideUtils {

    private GlideUtils() {
    }

    /**
     * Loads the config's model (or its url; the thumbnail URL when neither is set). Nothing is
     * loaded once the view's activity is finishing or gone.
     */
    public static void loadImage(GlideImageConfig config) {
        ImageView imageView = config.getImageView();
        Context context = imageView.getContext();
        if (context instanceof Activity
                && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed())) {
            return;
        }
        Object model = config.getModel() != null ? config.getModel() : config.getUrl();
        String thumbnailUrl = config.getThumbnailUrl();
        if (model == null && EmptyUtil.isNotEmpty(thumbnailUrl)) {
            model = thumbnailUrl;
            thumbnailUrl = null;
        }

        RequestOptions options = new RequestOptions()
                .priority(config.getPriority())
                .onlyRetrieveFromCache(config.isOnlyFromCache())
                .skipMemoryCache(config.isSkipMemoryCache());
        if (config.isSkipDiskCache()) {
            options = options.diskCacheStrategy(DiskCacheStrategy.NONE);
        }
        if (config.getPlaceholderResId() != 0) {
            options = options.placeholder(config.getPlaceholderResId());
        }
        // A preloaded view keeps its current picture until the new one is ready.
        if (config.isPreload() && imageView.getDrawable() != null) {
            options = options.placeholder(copyOf(imageView, imageView.getDrawable()));
        }
        if (config.getErrorResId() != 0) {
            options = options.error(config.getErrorResId());
        }
        if (config.getFallbackResId() != 0) {
            options = options.fallback(config.getFallbackResId());
        }
        List<Transformation<Bitmap>> transformations = new ArrayList<>();
        if (config.isCenterCrop()) {
            transformations.add(new CenterCrop());
        }
        if (config.isFitCenter()) {
            transformations.add(new FitCenter());
        }
        if (config.isCircleCrop()) {
            transformations.add(new CircleCrop());
        }
        if (config.getBlurValue() > 0) {
            transformations.add(new BlurTransformation(config.getBlurValue()));
        }
        if (!transformations.isEmpty()) {
            options = options.transform(new MultiTransformation<>(transformations));
        }
        if (!config.isAnimate()) {
            options = options.dontAnimate();
        }

        RequestManager requestManager = Glide.with(imageView);
        RequestBuilder<Drawable> request = requestManager.load(model).apply(options);
        if (config.isCrossFade() && config.isAnimate()) {
            request = request.transition(DrawableTransitionOptions.withCrossFade());
        }
        if (EmptyUtil.isNotEmpty(thumbnailUrl)) {
            request = request.thumbnail(requestManager.load(thumbnailUrl).apply(options));
        }
        if (config.getListener() != null) {
            request = request.listener(config.getListener());
        }
        request.into(imageView);
    }

    private static Drawable copyOf(ImageView imageView, Drawable drawable) {
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : Math.max(1, imageView.getWidth());
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : Math.max(1, imageView.getHeight());
        Bitmap copy = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Rect bounds = drawable.copyBounds();
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(copy));
        drawable.setBounds(bounds);
        return new BitmapDrawable(imageView.getResources(), copy);
    }

    /**
     * Blurs by shrinking the picture by the blur value with filtering; the view's scaling back up
     * smooths it further.
     */
    private static final class BlurTransformation extends BitmapTransformation {
        private static final String ID = "info.zalbebex.pro.util.glide.GlideUtils.BlurTransformation";
        private final int blurValue;

        BlurTransformation(int blurValue) {
            this.blurValue = blurValue;
        }

        @Override
        protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
            int width = Math.max(1, toTransform.getWidth() / blurValue);
            int height = Math.max(1, toTransform.getHeight() / blurValue);
            Bitmap small = Bitmap.createScaledBitmap(toTransform, width, height, true);
            // Scaling up again in two steps spreads each pixel over its neighbours.
            Bitmap middle = Bitmap.createScaledBitmap(small, width * 4, height * 4, true);
            return Bitmap.createScaledBitmap(middle, toTransform.getWidth(), toTransform.getHeight(), true);
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof BlurTransformation && ((BlurTransformation) o).blurValue == blurValue;
        }

        @Override
        public int hashCode() {
            return ID.hashCode() + blurValue;
        }

        @Override
        public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
            messageDigest.update((ID + blurValue).getBytes(StandardCharsets.UTF_8));
        }
    }
}
