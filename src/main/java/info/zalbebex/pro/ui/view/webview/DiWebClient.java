package info.zalbebex.pro.ui.view.webview;

import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.privenix.core.eventbus.EventBus;

import java.util.Map;

public class DiWebClient extends WebViewClient {

    /**
     * Returns null for every request and never reads its arguments.
     */
    public WebResourceResponse interceptRequest(String url, Map<String, String> headers, String method, String convert) {
        return null;
    }

    /**
     * A video that the page loads itself (its player's source, which no request rule caught) is
     * posted as START_PLAY for the app's player; the play page drops repeats.
     */
    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
        String path = url.split("\\?")[0];
        if (path.endsWith(".m3u8") || path.endsWith(".mp4")) {
            EventBus.getDefault().post(url, "START_PLAY");
        }
    }
}
