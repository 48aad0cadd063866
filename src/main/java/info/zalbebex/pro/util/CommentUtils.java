package info.zalbebex.pro.util;

/**
 * Texts of the comment input.
 */
public final class CommentUtils {

    private CommentUtils() {
    }

    /**
     * Placeholder of the comment box.
     */
    public static String getHint() {
        return "友善发言, 文明评论~";
    }
}
