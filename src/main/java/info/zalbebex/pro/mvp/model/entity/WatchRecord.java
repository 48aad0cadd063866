package info.zalbebex.pro.mvp.model.entity;

/**
 * Watch progress of one anime, stored by greenDAO (table WATCH_RECORD). The key is the anime title
 * with all whitespace removed.
 */
public class WatchRecord {
    // Primary key: the anime title without whitespace.
    private String animeName;
    private String animeLink;
    private String episodeLink;
    private String episodeTitle;
    // Length of the episode in milliseconds.
    private long totalDuration;
    // Position reached, in milliseconds.
    private long progress;

    public WatchRecord() {
    }

    public WatchRecord(String animeName, String animeLink, String episodeLink, String episodeTitle,
            long totalDuration, long progress) {
        this.animeName = animeName;
        this.animeLink = animeLink;
        this.episodeLink = episodeLink;
        this.episodeTitle = episodeTitle;
        this.totalDuration = totalDuration;
        this.progress = progress;
    }

    public String getAnimeName() {
        return animeName;
    }

    public void setAnimeName(String animeName) {
        this.animeName = animeName;
    }

    public String getAnimeLink() {
        return animeLink;
    }

    public void setAnimeLink(String animeLink) {
        this.animeLink = animeLink;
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

    public long getTotalDuration() {
        return totalDuration;
    }

    public void setTotalDuration(long totalDuration) {
        this.totalDuration = totalDuration;
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }
}
