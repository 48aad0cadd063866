package info.zalbebex.pro.util;

/**
 * 网页 JS 回调接口
 * Every callback has an empty default, so a page host implements only those it uses.
 */
public interface WebJsListener {
    default void onCoverChanged(final String url) {
    }

    default void onTitleChanged(final String title) {
    }

    default void onSubmitted(String text) {
    }

    default void onMessageReceived(String text) {
    }

    default void onOpenRequested(String url) {
    }

    default void onLinkLoaded(String linkHref) {
    }

    default void onDataReceived(String dataUrl) {
    }

    default void onImageLoaded(String imageUrl) {
    }

    default void onErrorReported(String desc) {
    }

    /**
     * This is the only callback with no payload. The others each carry one string from the page.
     */
    default void onPageLoaded() {
    }
}
