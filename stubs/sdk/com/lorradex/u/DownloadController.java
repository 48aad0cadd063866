// Stand-in for the ad template SDK classes (com.lorradex, not served) that the app's
// com.lorradex files name: controls the download of an advertised app.
package com.lorradex.u;

public interface DownloadController {
}
