package info.zalbebex.pro.util.glide;

import com.bumptech.glide.load.model.Headers;
import com.bumptech.glide.load.model.GlideUrl;

/**
 * A Mwai comic image, given as origin plus path. The same picture is served by several mirror
 * origins, so the cache key is the path alone and a page loaded from one mirror is found in the
 * cache when read from another.
 */
public class MwaiGlideUrl extends GlideUrl {

    private final String origin;
    private final String path;

    public MwaiGlideUrl(String origin, String path) {
        this(origin, path, Headers.DEFAULT);
    }

    public MwaiGlideUrl(String origin, String path, Headers headers) {
        super(origin + path, headers);
        this.origin = origin;
        this.path = path;
    }

    public String getOrigin() {
        return origin;
    }

    public String getPath() {
        return path;
    }

    @Override
    public String getCacheKey() {
        return path;
    }
}
