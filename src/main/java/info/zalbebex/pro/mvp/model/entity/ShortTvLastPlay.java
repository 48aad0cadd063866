package info.zalbebex.pro.mvp.model.entity;

/**
 * The short drama watched last: its title, the address to open it and the episode reached.
 */
public class ShortTvLastPlay {
    private String title;
    private String url;
    private int position;
    private String positionTxt;

    public ShortTvLastPlay(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getPositionTxt() {
        return positionTxt;
    }

    public void setPositionTxt(String positionTxt) {
        this.positionTxt = positionTxt;
    }
}
