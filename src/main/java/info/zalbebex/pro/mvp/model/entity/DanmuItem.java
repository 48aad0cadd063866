package info.zalbebex.pro.mvp.model.entity;

/**
 * A danmaku of an episode: its text, time in the video (ms), colour and display type.
 */
public class DanmuItem {
    private String title;
    private String number;
    private String content;
    private long time;
    private int color;
    private int type;

    public String getTitle() {
        return title;
    }

    public String getNumber() {
        return number;
    }

    public String getContent() {
        return content;
    }

    public long getTime() {
        return time;
    }

    public int getColor() {
        return color;
    }

    public int getType() {
        return type;
    }
}
