package info.zalbebex.pro.mvp.model.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What a play or read screen shows: the episode being played (number is its title, e.g. "第3话"),
 * its links, and the episode lists of all lines.
 */
public class PlayDetail implements Serializable {
    private static final long serialVersionUID = 1L;

    private String title;
    // Link of the episode page.
    private String playLink;
    private String reloadLink;
    private String link;
    // Link of the detail page.
    private String animeLink;
    private String cover;
    private String cacheVideoUrl;
    private String oPlayAddress;
    // Title of the episode or chapter.
    private String number;
    private int defaultLine;
    private List<List<Episode>> episodes;
    private List<String> lines;
    private Comics comics;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPlayLink() {
        return playLink;
    }

    public void setPlayLink(String playLink) {
        this.playLink = playLink;
    }

    public void setReloadLink(String reloadLink) {
        this.reloadLink = reloadLink;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getAnimeLink() {
        return animeLink;
    }

    public void setAnimeLink(String animeLink) {
        this.animeLink = animeLink;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setCacheVideoUrl(String cacheVideoUrl) {
        this.cacheVideoUrl = cacheVideoUrl;
    }

    public String getCacheVideoUrl() {
        return cacheVideoUrl;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public int getDefaultLine() {
        return defaultLine;
    }

    public void setDefaultLine(int defaultLine) {
        this.defaultLine = defaultLine;
    }

    public List<List<Episode>> getEpisodes() {
        return episodes;
    }

    public void setEpisodes(List<List<Episode>> episodes) {
        this.episodes = episodes;
    }

    public List<String> getLines() {
        return lines;
    }

    public void setLines(List<String> lines) {
        this.lines = lines;
    }

    public Comics getComics() {
        return comics;
    }

    public void setComics(Comics comics) {
        this.comics = comics;
    }

    public String getoPlayAddress() {
        return oPlayAddress;
    }

    /**
     * Replaces the episode lists with the single given list (the pages of a chapter).
     */
    public void setEpisode(List<Episode> episode) {
        List<List<Episode>> one = new ArrayList<>();
        one.add(episode);
        this.episodes = one;
    }

    /**
     * Links of the chapters before and after the one being read; null when there is none.
     */
    public static class Comics implements Serializable {
        private static final long serialVersionUID = 1L;

        private String previousLink;
        private String nextLink;

        public Comics() {
        }

        public Comics(String previousLink, String nextLink) {
            this.previousLink = previousLink;
            this.nextLink = nextLink;
        }

        public String getPreviousLink() {
            return previousLink;
        }

        public void setPreviousLink(String previousLink) {
            this.previousLink = previousLink;
        }

        public String getNextLink() {
            return nextLink;
        }

        public void setNextLink(String nextLink) {
            this.nextLink = nextLink;
        }
    }
}
