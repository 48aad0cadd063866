/*
 * A HashMap of request headers that starts with one Referer entry set to the given value.
 */
package info.zalbebex.pro.ui.activity;

import java.util.HashMap;

class RefererHeaders extends HashMap<String, String> {
    final ComicsReadActivity activity;
    final String referer;

    RefererHeaders(ComicsReadActivity activity, String referer) {
        this.activity = activity;
        this.referer = referer;
        this.put("Referer", referer);
    }
}
