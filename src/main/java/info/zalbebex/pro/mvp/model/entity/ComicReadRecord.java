package info.zalbebex.pro.mvp.model.entity;

/**
 * Reading position in one comic, stored by greenDAO (table COMIC_READ_RECORD). The key is the
 * comic title.
 */
public class ComicReadRecord {
    // Primary key: the comic title.
    private String comicName;
    private String comicLink;
    // Play link of the chapter being read.
    private String episodeLink;
    // Title of that chapter.
    private String episodeTitle;
    // Page number reached in that chapter, null when unknown.
    private Integer page;
    // Number of pages the chapter had.
    private int totalPage;

    public ComicReadRecord() {
    }

    public ComicReadRecord(String comicName, String comicLink, String episodeLink,
            String episodeTitle, Integer page, int totalPage) {
        this.comicName = comicName;
        this.comicLink = comicLink;
        this.episodeLink = episodeLink;
        this.episodeTitle = episodeTitle;
        this.page = page;
        this.totalPage = totalPage;
    }

    public String getComicName() {
        return comicName;
    }

    public void setComicName(String comicName) {
        this.comicName = comicName;
    }

    public String getComicLink() {
        return comicLink;
    }

    public void setComicLink(String comicLink) {
        this.comicLink = comicLink;
    }

    public String getEpisodeLink() {
        return episodeLink;
    }

    public void setEpisodeLink(String episodeLink) {
        this.episodeLink = episodeLink;
    }

    public String getEpisodeTitle() {
        return episodeTitle;
    }

    public void setEpisodeTitle(String episodeTitle) {
        this.episodeTitle = episodeTitle;
    }

    public Integer getPage() {
        return page;
    }

    public void setPage(Integer page) {
        this.page = page;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }
}
