package info.zalbebex.pro.mvp.model.entity;

/**
 * Opening and ending skip times, stored by greenDAO (table JUMP_VIDEO). The key is an anime title,
 * or "DEFAULT_ALL" for the setting that applies to every anime.
 */
public class JumpVideo {
    // Primary key: anime title or "DEFAULT_ALL".
    private String title;
    // Opening to skip, in milliseconds from the start.
    private long start;
    // Ending to skip, in milliseconds.
    private long end;

    public JumpVideo() {
    }

    public JumpVideo(String title, long start, long end) {
        this.title = title;
        this.start = start;
        this.end = end;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }
}
