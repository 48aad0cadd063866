package info.zalbebex.pro.mvp.model.webs.dynamic;

/**
 * A site the user added in the rule editor: its name, origin (the key, e.g. "https://a.b"), type
 * (0 video), search address template (relative or absolute, with $key/%key/{key} and
 * $page/%page/{page}) and the CSS rules that read its search and detail pages. A rule value is
 * "selector" or "selector@attribute"; an empty selector means the element itself.
 */
public class SiteRule {

    private String siteName;
    private String domain;
    private int siteType;
    private String searchUrl;
    private SearchRule search;
    private DetailRule detail;
    // Search address filled in for the current search; not stored or exported.
    private transient String realSearchUrl;

    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public int getSiteType() {
        return siteType;
    }

    public void setSiteType(int siteType) {
        this.siteType = siteType;
    }

    public String getSearchUrl() {
        return searchUrl;
    }

    public void setSearchUrl(String searchUrl) {
        this.searchUrl = searchUrl;
    }

    public SearchRule getSearch() {
        return search;
    }

    public void setSearch(SearchRule search) {
        this.search = search;
    }

    public DetailRule getDetail() {
        return detail;
    }

    public void setDetail(DetailRule detail) {
        this.detail = detail;
    }

    public String getRealSearchUrl() {
        return realSearchUrl;
    }

    public void setRealSearchUrl(String realSearchUrl) {
        this.realSearchUrl = realSearchUrl;
    }

    /**
     * Search page: list selects each result; title (text by default) and link (href by default)
     * are read inside it. captcha, when set, recognises the site's verification page.
     */
    public static class SearchRule {
        private String list;
        private String title;
        private String link;
        private CaptchaRule captcha;

        public String getList() {
            return list;
        }

        public String getTitle() {
            return title;
        }

        public String getLink() {
            return link;
        }

        public CaptchaRule getCaptcha() {
            return captcha;
        }

        public void setCaptcha(CaptchaRule captcha) {
            this.captcha = captcha;
        }
    }

    /**
     * Detail page: episodeList selects each play line; episodeName (text by default) and
     * episodeLink (href by default) select its episodes, paired in order.
     */
    public static class DetailRule {
        private String episodeList;
        private String episodeName;
        private String episodeLink;

        public String getEpisodeList() {
            return episodeList;
        }

        public String getEpisodeName() {
            return episodeName;
        }

        public String getEpisodeLink() {
            return episodeLink;
        }
    }

    /**
     * Verification page: an element matching selector on a page whose text holds keyword.
     */
    public static class CaptchaRule {
        private String selector;
        private String keyword;

        public String getSelector() {
            return selector;
        }

        public String getKeyword() {
            return keyword;
        }
    }
}
