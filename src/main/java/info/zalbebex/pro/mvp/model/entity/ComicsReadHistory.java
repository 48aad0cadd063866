package info.zalbebex.pro.mvp.model.entity;

/**
 * One comic read, stored by greenDAO (table COMICS_READ_HISTORY). The key is the comic link.
 */
public class ComicsReadHistory {
    // Primary key: the comic detail link.
    private String comicLink;
    private String comicName;
    // Time of the last read in milliseconds.
    private long readTime;

    public ComicsReadHistory() {
    }

    public ComicsReadHistory(String comicLink, String comicName, long readTime) {
        this.comicLink = comicLink;
        this.comicName = comicName;
        this.readTime = readTime;
    }

    public String getComicLink() {
        return comicLink;
    }

    public void setComicLink(String comicLink) {
        this.comicLink = comicLink;
    }

    public String getComicName() {
        return comicName;
    }

    public void setComicName(String comicName) {
        this.comicName = comicName;
    }

    public long getReadTime() {
        return readTime;
    }

    public void setReadTime(long readTime) {
        this.readTime = readTime;
    }
}
