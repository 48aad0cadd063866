/*
 * Declares an empty class with no fields or methods.
 */
package info.zalbebex.pro.util;

public class ComicDownloadHelper {
}
