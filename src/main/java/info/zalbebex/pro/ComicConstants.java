package info.zalbebex.pro;

/**
 * Shared state of the comic reader.
 */
public class ComicConstants {

    /**
     * Reading mode: 0 vertical scrolling, 1 paged, 2 paged from right to left.
     */
    public static int readerMode = 0;
}
