package info.zalbebex.pro.mvp.model.entity;

import java.util.List;

/**
 * One page of results: requestLink is the address the page was read from, page its page number,
 * hasMore whether another page follows.
 */
public class BasePagingResult<T> {
    private List<T> results;
    // Whether a further page can be asked for.
    private boolean hasMore;
    private int page;
    private String requestLink;

    public BasePagingResult() {
    }

    public BasePagingResult(String requestLink, int page) {
        this.requestLink = requestLink;
        this.page = page;
    }

    public List<T> getResults() {
        return results;
    }

    public void setResults(List<T> results) {
        this.results = results;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public int getPage() {
        return page;
    }

    public String getRequestLink() {
        return requestLink;
    }

    public boolean hasMore() {
        return hasMore;
    }

    /**
     * Scheme, host and port of requestLink, e.g. "https://a.b:8080" for "https://a.b:8080/s?k=1";
     * an empty string when there is no link.
     */
    public String getDomain() {
        if (requestLink == null) {
            return "";
        }
        int hostStart = requestLink.indexOf("://");
        int pathStart = requestLink.indexOf('/', hostStart < 0 ? 0 : hostStart + 3);
        return pathStart < 0 ? requestLink : requestLink.substring(0, pathStart);
    }
}
