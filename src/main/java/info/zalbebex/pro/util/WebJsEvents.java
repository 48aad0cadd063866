package info.zalbebex.pro.util;

/** WebJsListener 的默认空实现 */
public final class WebJsEvents {

    public static void onInit(WebJsListener listener) {
    }

    public static void onRequest(WebJsListener listener, String path) {
    }

    public static void onCallback(WebJsListener listener, String path) {
    }

    public static void onError(WebJsListener listener, String html) {
    }

    public static void onMessage(WebJsListener listener, String message) {
    }

    public static void onHtml(WebJsListener listener, String html) {
    }

    public static void onTitle(WebJsListener listener, String msg) {
    }

    public static void onScroll(WebJsListener listener, String idx) {
    }

    public static void onRedirect(WebJsListener listener, String path) {
    }

    public static void onVideo(WebJsListener listener, String html) {
    }
}
