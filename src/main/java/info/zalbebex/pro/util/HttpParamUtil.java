package info.zalbebex.pro.util;

import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Splits URLs into origin, host and the part after the origin, and reads query parameters.
 */
public final class HttpParamUtil {

    // scheme "://" then everything up to the first "/", "?" or "#".
    private static final Pattern ORIGIN = Pattern.compile("^([a-zA-Z][a-zA-Z0-9+.-]*://[^/?#]+)");

    private HttpParamUtil() {
    }

    /**
     * "scheme://host[:port]" of a URL, e.g. "https://a.b:8080/x?y" gives "https://a.b:8080";
     * "" when the text has no scheme and host.
     */
    public static String getOrigin(String url) {
        if (url == null) {
            return "";
        }
        Matcher matcher = ORIGIN.matcher(url.trim());
        return matcher.find() ? matcher.group(1) : "";
    }

    /**
     * The host alone, without scheme, user info or port.
     */
    public static String getDomain(String url) {
        String origin = getOrigin(url);
        if (origin.isEmpty()) {
            return "";
        }
        String host = origin.substring(origin.indexOf("://") + 3);
        int at = host.lastIndexOf('@');
        if (at >= 0) {
            host = host.substring(at + 1);
        }
        int colon = host.lastIndexOf(':');
        if (colon >= 0 && !host.endsWith("]")) {
            host = host.substring(0, colon);
        }
        return host;
    }

    /**
     * Everything after the origin: path, query and fragment, e.g. "/comic/1.html?p=2".
     */
    public static String getRequestPath(String url) {
        if (url == null) {
            return "";
        }
        String trimmed = url.trim();
        return trimmed.substring(getOrigin(trimmed).length());
    }

    /**
     * Name/value pairs of a query ("a=1&b=2") or of the query part of a URL, decoded as UTF-8 and
     * in their order; a later pair with the same name wins.
     */
    public static Map<String, String> parseParams(String query) {
        Map<String, String> params = new LinkedHashMap<>();
        if (EmptyUtil.isEmpty(query)) {
            return params;
        }
        String text = query;
        int hash = text.indexOf('#');
        if (hash >= 0) {
            text = text.substring(0, hash);
        }
        int question = text.indexOf('?');
        if (question >= 0) {
            text = text.substring(question + 1);
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq >= 0 ? pair.substring(0, eq) : pair;
            String value = eq >= 0 ? pair.substring(eq + 1) : "";
            if (name.isEmpty()) {
                continue;
            }
            params.put(decode(name), decode(value));
        }
        return params;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            // A broken escape such as "%zz" is kept as written.
            return text;
        }
    }
}
