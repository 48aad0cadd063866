package info.zalbebex.pro.util;

import android.webkit.JavascriptInterface;

/**
 * Bridge the app's page scripts call as "didi_control". Each call is handed to the listener as
 * it comes, on the web view's bridge thread.
 */
public class JsInterface {

    private final WebJsListener listener;

    public JsInterface(WebJsListener listener) {
        this.listener = listener;
    }

    /** Page HTML, or data a script collected from the page. */
    @JavascriptInterface
    public void getHtml(String html) {
        listener.onTitleChanged(html);
    }

    /** Password found on a resource page ("-1" when there is none). */
    @JavascriptInterface
    public void password(String password) {
        listener.onLinkLoaded(password);
    }

    /** src of the page's player iframe ("" when there is none). */
    @JavascriptInterface
    public void catchIframe(String src) {
        listener.onMessageReceived(src);
    }

    /** src of the page's video element. */
    @JavascriptInterface
    public void catchVideo(String src) {
        listener.onImageLoaded(src);
    }

    /** Names of the play lines, comma-joined. */
    @JavascriptInterface
    public void getLines(String lines) {
        listener.onSubmitted(lines);
    }

    /** The script has finished its work on the page. */
    @JavascriptInterface
    public void callFinish() {
        listener.onPageLoaded();
    }
}
