package info.zalbebex.pro.util;

/**
 * 网页 JS 回调接口
 */
public interface WebJsListener {
    void onCoverChanged(final String url);

    void onTitleChanged(final String title);

    void onSubmitted(String text);

    void onMessageReceived(String text);

    void onOpenRequested(String url);

    void onLinkLoaded(String linkHref);

    void onDataReceived(String dataUrl);

    void onImageLoaded(String imageUrl);

    void onErrorReported(String desc);

    /**
     * This is the only callback with no payload. The others each carry one string from the page.
     */
    void onPageLoaded();
}
