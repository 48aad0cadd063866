package info.zalbebex.pro.util;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * Size of Glide's disk cache.
 */
public final class GlideCatchUtil {

    private static final GlideCatchUtil INSTANCE = new GlideCatchUtil();

    private GlideCatchUtil() {
    }

    public static GlideCatchUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Size of the files in Glide's disk cache folder, as text like "1.50MB".
     */
    public String getCacheSize() {
        File cacheDir = Glide.getPhotoCacheDir(Utils.getContext());
        return FileUtils.byte2FitMemorySize(cacheDir == null ? 0 : FileUtils.getDirLength(cacheDir.getPath()));
    }
}
