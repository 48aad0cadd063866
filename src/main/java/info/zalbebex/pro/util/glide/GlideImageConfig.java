/*
 * Holds the settings for loading one image into an ImageView. These cover the source (url or
 * model), placeholder, error and fallback resources, size overrides, cache flags, priority, shape
 * and blur options, a thumbnail and a request listener. Instances come only from Builder, whose
 * setters chain and whose build() copies every field into a new config. The config exposes the
 * values through getters and has no setters, so its fields cannot be reassigned from outside.
 * build() demands an ImageView and checks nothing else.
 */
package info.zalbebex.pro.util.glide;

import android.widget.ImageView;

import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestListener;

import info.zalbebex.pro.R;

public class GlideImageConfig {

    /**
     * Stored independently of url; build() requires neither.
     */
    private Object model;
    private ImageView imageView;
    private int overrideWidth;
    private boolean crossFade;
    private boolean onlyFromCache;
    private boolean preload;
    /**
     * These initializers are always overwritten because the only constructor copies every one of
     * these fields from the Builder; the effective defaults are the Builder's.
     */
    private int errorResId = 0;
    private int fallbackResId = 0;
    private Priority priority = Priority.NORMAL;
    private int thumbnailSize = 0;

    private RequestListener listener = null;
    private String url;
    private boolean animate;
    private int sampleSize;
    private int overrideHeight;
    private int placeholderResId;
    private int blurValue;
    private boolean centerCrop;
    private boolean fitCenter;
    private boolean circleCrop;
    private String thumbnailUrl;
    private boolean skipMemoryCache;
    private boolean skipDiskCache;


    /**
     * The only way to obtain a Builder, since its constructor is private.
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    public int getFallbackResId() {
        return fallbackResId;
    }

    public int getErrorResId() {
        return errorResId;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public Object getModel() {
        return model;
    }

    public int getOverrideWidth() {
        return overrideWidth;
    }

    public Priority getPriority() {
        return priority;
    }

    public int getThumbnailSize() {
        return thumbnailSize;
    }

    public RequestListener getListener() {
        return listener;
    }

    public String getUrl() {
        return url;
    }

    public boolean isCrossFade() {
        return crossFade;
    }

    public boolean isOnlyFromCache() {
        return onlyFromCache;
    }

    public boolean isPreload() {
        return preload;
    }

    public boolean isAnimate() {
        return animate;
    }

    public int getPlaceholderResId() {
        return placeholderResId;
    }

    public int getBlurValue() {
        return blurValue;
    }

    public boolean isCenterCrop() {
        return centerCrop;
    }

    public boolean isFitCenter() {
        return fitCenter;
    }

    public boolean isCircleCrop() {
        return circleCrop;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public boolean isSkipMemoryCache() {
        return skipMemoryCache;
    }

    public boolean isSkipDiskCache() {
        return skipDiskCache;
    }

    /**
     * Reads the first group of values through the Builder's static accessors and the rest directly
     * from its private fields; both work because the outer class can see the nested class's
     * private members.
     */
    private GlideImageConfig(Builder builder) {
        this.model = Builder.getModel(builder);
        this.imageView = Builder.getImageView(builder);
        this.overrideWidth = Builder.getOverrideWidth(builder);
        this.crossFade = Builder.getCrossFade(builder);
        this.onlyFromCache = Builder.getOnlyFromCache(builder);
        this.preload = Builder.getPreload(builder);
        this.errorResId = Builder.getErrorResId(builder);
        this.fallbackResId = Builder.getFallbackResId(builder);
        this.priority = Builder.getPriority(builder);
        this.url = Builder.getUrl(builder);
        this.listener = Builder.getListener(builder);
        this.animate = Builder.getAnimate(builder);
        this.overrideHeight = Builder.getOverrideHeight(builder);
        this.sampleSize = Builder.getSampleSize(builder);
        this.thumbnailSize = Builder.getThumbnailSize(builder);
        this.placeholderResId = builder.placeholderResId;
        this.blurValue = builder.blurValue;
        this.centerCrop = builder.centerCrop;
        this.fitCenter = builder.fitCenter;
        this.circleCrop = builder.circleCrop;
        this.thumbnailUrl = builder.thumbnailUrl;
        this.skipMemoryCache = builder.skipMemoryCache;
        this.skipDiskCache = builder.skipDiskCache;
    }

    /**
     * Each setter overwrites the previous value and returns the same builder for chaining; build()
     * can be called again to get more configs from the current values.
     */
    public static final class Builder {
        private String url;
        private Object model;
        private ImageView imageView;
        private int overrideWidth;
        private boolean crossFade = false;
        /**
         * Defaults that differ from Java's zero values: animate is on, errors show
         * R.drawable.error, the placeholder is R.mipmap.logo6_round and priority is NORMAL.
         */
        private boolean animate = true;
        private boolean onlyFromCache = false;
        private int sampleSize;
        private boolean preload = false;
        private int errorResId = R.drawable.error;
        /**
         * Fallback starts at 0 while error and placeholder start with drawables; resource ids are
         * never checked.
         */
        private int fallbackResId = 0;
        private int placeholderResId = R.mipmap.logo6_round;
        private Priority priority = Priority.NORMAL;
        private int thumbnailSize = 0;
        private int overrideHeight;
        private RequestListener listener = null;
        private int blurValue = 0;
        private boolean centerCrop = false;
        private boolean fitCenter = false;
        private boolean circleCrop = false;
        private String thumbnailUrl;
        private boolean skipMemoryCache = false;
        private boolean skipDiskCache = false;


        /**
         * Static accessors read by the GlideImageConfig constructor when it copies the builder.
         */
        static int getFallbackResId(Builder builder) {
            return builder.fallbackResId;
        }

        static int getErrorResId(Builder builder) {
            return builder.errorResId;
        }

        static int getSampleSize(Builder builder) {
            return builder.sampleSize;
        }

        static ImageView getImageView(Builder builder) {
            return builder.imageView;
        }


        static int getOverrideHeight(Builder builder) {
            return builder.overrideHeight;
        }

        static boolean getAnimate(Builder builder) {
            return builder.animate;
        }

        static boolean getCrossFade(Builder builder) {
            return builder.crossFade;
        }


        static int getOverrideWidth(Builder builder) {
            return builder.overrideWidth;
        }

        static Priority getPriority(Builder builder) {
            return builder.priority;
        }

        static int getThumbnailSize(Builder builder) {
            return builder.thumbnailSize;
        }

        static RequestListener getListener(Builder builder) {
            return builder.listener;
        }

        static boolean getOnlyFromCache(Builder builder) {
            return builder.onlyFromCache;
        }

        static boolean getPreload(Builder builder) {
            return builder.preload;
        }

        static String getUrl(Builder builder) {
            return builder.url;
        }

        static Object getModel(Builder builder) {
            return builder.model;
        }

        /**
         * Each flag setter stores the value as given; there is no check against other options.
         */
        public Builder setPreload(boolean preload) {
            this.preload = preload;
            return this;
        }

        /**
         * Stored as given; null or empty is accepted and build() still succeeds.
         */
        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }


        public Builder setModel(Object model) {
            this.model = model;
            return this;
        }

        public Builder setFallbackResId(int fallbackResId) {
            this.fallbackResId = fallbackResId;
            return this;
        }


        /**
         * The only check is that a missing ImageView throws IllegalStateException; each call
         * returns a new config, so changing the builder later does not affect configs already
         * built.
         */
        public GlideImageConfig build() {
            if (imageView == null) {
                throw new IllegalStateException("imageview is required");
            }
            return new GlideImageConfig(this);
        }

        public Builder setAnimate(boolean animate) {
            this.animate = animate;
            return this;
        }

        private Builder() {
        }

        public Builder setCrossFade(boolean crossFade) {
            this.crossFade = crossFade;
            return this;
        }

        public Builder setPlaceholderResId(int placeholderResId) {
            this.placeholderResId = placeholderResId;
            return this;
        }


        public Builder setErrorResId(int errorResId) {
            this.errorResId = errorResId;
            return this;
        }


        /**
         * Required before build(); the builder keeps a reference to the view, not a copy.
         */
        public Builder setImageView(ImageView imageView) {
            this.imageView = imageView;
            return this;
        }

        public Builder setOverrideWidth(int overrideWidth) {
            this.overrideWidth = overrideWidth;
            return this;
        }

        /**
         * Stored as given, so passing null replaces the NORMAL default with null.
         */
        public Builder setPriority(Priority priority) {
            this.priority = priority;
            return this;
        }

        /**
         * Replaces any earlier listener; only one is kept.
         */
        public Builder setListener(RequestListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setOnlyFromCache(boolean onlyFromCache) {
            this.onlyFromCache = onlyFromCache;
            return this;
        }

        /**
         * Blur strength; 0 leaves the picture sharp.
         */
        public Builder setBlurValue(int blurValue) {
            this.blurValue = blurValue;
            return this;
        }

        /**
         * Center crop, fit center and circle crop are independent flags; setting one does not
         * clear the others.
         */
        public Builder setCenterCrop(boolean centerCrop) {
            this.centerCrop = centerCrop;
            return this;
        }

        public Builder setFitCenter(boolean fitCenter) {
            this.fitCenter = fitCenter;
            return this;
        }

        public Builder setCircleCrop(boolean circleCrop) {
            this.circleCrop = circleCrop;
            return this;
        }

        /**
         * A smaller picture shown until the main one arrives.
         */
        public Builder setThumbnailUrl(String thumbnailUrl) {
            this.thumbnailUrl = thumbnailUrl;
            return this;
        }

        /**
         * Memory and disk skipping are stored separately, so either or both can be set.
         */
        public Builder setSkipMemoryCache(boolean skipMemoryCache) {
            this.skipMemoryCache = skipMemoryCache;
            return this;
        }

        public Builder setSkipDiskCache(boolean skipDiskCache) {
            this.skipDiskCache = skipDiskCache;
            return this;
        }

    }
}
