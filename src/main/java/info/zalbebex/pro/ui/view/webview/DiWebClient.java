package info.zalbebex.pro.ui.view.webview;

import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

import java.util.Map;

public class DiWebClient extends WebViewClient {

    /**
     * Returns null for every request and never reads its arguments.
     */
    public WebResourceResponse interceptRequest(String url, Map<String, String> headers, String method, String convert) {
        return null;
    }
}
