package info.zalbebex.pro.util;

import info.zalbebex.pro.http.api.Api;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;

/**
 * Fallback hosts for a failed page request. A site's mirrors are the origins of one "|"-joined
 * host list in Api; the mirror after the failing one is the fallback.
 */
public final class HandleRequestError {

    private HandleRequestError() {
    }

    /**
     * The URL moved onto the next mirror of its site, e.g. "https://a.x/p/1" with the list
     * "https://a.x|https://b.x" gives "https://b.x/p/1". "" when the URL's origin is in no list
     * with a mirror after it, so callers trying mirror after mirror stop at the last one.
     */
    public static String switchToAlternateHost(String url) {
        String origin = HttpParamUtil.getOrigin(url);
        if (origin.isEmpty()) {
            return "";
        }
        for (Field field : Api.class.getFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            String[] hosts = hostsOf(field);
            for (int i = 0; i < hosts.length - 1; i++) {
                String next = hosts[i + 1].trim();
                if (origin.equals(hosts[i].trim()) && !next.isEmpty() && !next.equals(origin)) {
                    return next + url.trim().substring(origin.length());
                }
            }
        }
        return "";
    }

    private static String[] hostsOf(Field field) {
        try {
            Object value = field.get(null);
            if (value instanceof String && ((String) value).contains("|")) {
                return ((String) value).split("\\|");
            }
            if (value instanceof Collection) {
                return ((Collection<?>) value).stream().map(String::valueOf).toArray(String[]::new);
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return new String[0];
    }
}
