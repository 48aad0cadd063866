package info.zalbebex.pro.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

/**
 * Serves bundled assets to web views. The asset's bytes are handed on exactly as stored.
 */
public final class AssetsBase64Reader {

    private AssetsBase64Reader() {
    }

    /**
     * The asset at assetPath (e.g. "jqq/player.png") as a stream of its stored bytes.
     */
    public static InputStream readAsStream(Context context, String assetPath) throws IOException {
        return context.getAssets().open(assetPath);
    }
}
