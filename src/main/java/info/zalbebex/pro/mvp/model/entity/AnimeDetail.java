package info.zalbebex.pro.mvp.model.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Detail of an anime or comic: description fields, the episode lists of every line (one inner list
 * per line) and the line names.
 */
public class AnimeDetail {
    private String title;
    private String cover;
    private String area;
    private String years;
    private String views;
    private String tags;
    private String intro;
    private String link;
    // One list of episodes per line.
    private List<List<Episode>> episodes;
    // Names of the lines, in the order of episodes.
    private List<String> lines;
    // Index of the line selected at first.
    private int defaultLine;
    // Name of the episode to play first, if any.
    private String defaultPlayEpisodeName;
    // Hint shown above the player.
    private String playHint;
    // Whether the title was taken down.
    private boolean ban;
    // Whether episodes are listed in ascending order.
    private boolean ascending;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getYears() {
        return years;
    }

    public void setYears(String years) {
        this.years = years;
    }

    public void setViews(String views) {
        this.views = views;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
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

    public int getDefaultLine() {
        return defaultLine;
    }

    public void setDefaultLine(int defaultLine) {
        this.defaultLine = defaultLine;
    }

    public String getDefaultPlayEpisodeName() {
        return defaultPlayEpisodeName;
    }

    public void setDefaultPlayEpisodeName(String defaultPlayEpisodeName) {
        this.defaultPlayEpisodeName = defaultPlayEpisodeName;
    }

    public String getPlayHint() {
        return playHint;
    }

    public boolean isBan() {
        return ban;
    }

    public void setBan(boolean ban) {
        this.ban = ban;
    }

    public boolean isAscending() {
        return ascending;
    }

    public void setAscending(boolean ascending) {
        this.ascending = ascending;
    }

    /**
     * Replaces the episode lists with the single given line.
     */
    public void setEpisode(List<Episode> episode) {
        List<List<Episode>> one = new ArrayList<>();
        one.add(episode);
        this.episodes = one;
    }

    /**
     * Info line made of the non-empty area, years, tags and views, joined by " / ".
     */
    public String getOtherInfo() {
        StringBuilder info = new StringBuilder();
        for (String part : new String[]{area, years, tags, views}) {
            if (part == null || part.trim().isEmpty()) {
                continue;
            }
            if (info.length() > 0) {
                info.append(" / ");
            }
            info.append(part.trim());
        }
        return info.toString();
    }
}
