/*
 * The controller argument is ignored, so callers must handle a missing handler.
 */
package app.download;

import com.lorradex.u.DownloadController;
import com.lorradex.u.DownloadHandler;

public final class DownloadControllerHelper {
    // Always returns null.
    public static DownloadHandler getDownloadHandler(DownloadController controller) {
        return null;
    }
}
