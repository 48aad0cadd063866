package info.zalbebex.pro.util;

import java.net.URI;

/**
 * URL helpers for parsed pages.
 */
public final class HtmlParseUtils {

    /** Origins ("|"-joined) of the Dimi video site; set by "zalbebex.site.dimi_hosts". */
    private static final String DIMI_HOSTS = ApiUtils.site("dimi_hosts", "");
    /** Origins ("|"-joined) of sites whose detail data sits in the content page itself. */
    private static final String CONTENT_PAGE_HOSTS = ApiUtils.site("content_page_hosts", "");

    private HtmlParseUtils() {
    }

    /**
     * A link from a page made absolute against the page's URL: "/a.jpg" on "https://x.y/b/c"
     * gives "https://x.y/a.jpg", "//cdn/a.jpg" takes the page's scheme; absolute links and
     * empty input come back as given.
     */
    public static String resolveUrl(String base, String url) {
        if (EmptyUtil.isEmpty(url) || EmptyUtil.isEmpty(base)) {
            return url;
        }
        String link = url.trim();
        if (link.startsWith("http://") || link.startsWith("https://") || link.startsWith("data:")) {
            return link;
        }
        try {
            return URI.create(base.trim()).resolve(link.replace(" ", "%20")).toString();
        } catch (Exception e) {
            // Text that URI cannot parse (e.g. raw non-ASCII) is joined by hand onto the origin.
            String origin = HttpParamUtil.getOrigin(base);
            if (link.startsWith("//")) {
                return base.substring(0, base.indexOf("://") + 1) + link;
            }
            return link.startsWith("/") ? origin + link : origin + "/" + link;
        }
    }

    public static boolean isDimiUrl(String url) {
        return inHosts(DIMI_HOSTS, url);
    }

    public static boolean isContentPageSite(String url) {
        return inHosts(CONTENT_PAGE_HOSTS, url);
    }

    private static boolean inHosts(String hosts, String url) {
        String origin = HttpParamUtil.getOrigin(url);
        if (origin.isEmpty() || EmptyUtil.isEmpty(hosts)) {
            return false;
        }
        for (String host : hosts.split("\\|")) {
            if (origin.equals(host.trim())) {
                return true;
            }
        }
        return false;
    }
}
