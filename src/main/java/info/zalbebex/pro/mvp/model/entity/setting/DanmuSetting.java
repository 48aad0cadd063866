package info.zalbebex.pro.mvp.model.entity.setting;

/**
 * Danmaku settings: on/off, merging of duplicates, which kinds show, and the size, transparency
 * (percent), row count and speed steps of the sliders.
 */
public class DanmuSetting {
    private boolean enable = true;
    private boolean mDuplicateMergingEnable;
    private boolean showTopDanmu = true;
    private boolean showBottomDanmu = true;
    private boolean showRunDanmu = true;
    private boolean showSpecialDanmu = true;
    // Size step; step 5 is the normal size.
    private int size = 5;
    private int transparency = 100;
    private int rows = 3;
    // Speed step; step 5 is the normal speed.
    private int speed = 5;

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean isShowTopDanmu() {
        return showTopDanmu;
    }

    public void setShowTopDanmu(boolean showTopDanmu) {
        this.showTopDanmu = showTopDanmu;
    }

    public boolean isShowBottomDanmu() {
        return showBottomDanmu;
    }

    public void setShowBottomDanmu(boolean showBottomDanmu) {
        this.showBottomDanmu = showBottomDanmu;
    }

    public boolean isShowRunDanmu() {
        return showRunDanmu;
    }

    public void setShowRunDanmu(boolean showRunDanmu) {
        this.showRunDanmu = showRunDanmu;
    }

    public boolean isShowSpecialDanmu() {
        return showSpecialDanmu;
    }

    public void setShowSpecialDanmu(boolean showSpecialDanmu) {
        this.showSpecialDanmu = showSpecialDanmu;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getTransparency() {
        return transparency;
    }

    public void setTransparency(int transparency) {
        this.transparency = transparency;
    }

    public int getRows() {
        return rows;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public boolean ismDuplicateMergingEnable() {
        return mDuplicateMergingEnable;
    }

    public void setmDuplicateMergingEnable(boolean mDuplicateMergingEnable) {
        this.mDuplicateMergingEnable = mDuplicateMergingEnable;
    }

    /**
     * The size step as a percentage of the normal size: step 5 is "100%", each step 10 points.
     */
    public static String getSizeText(int size) {
        return (50 + size * 10) + "%";
    }

    /**
     * The speed step as a factor of the normal speed: step 5 is "1.0x", each step 0.1.
     */
    public String getSpeedText() {
        return (5 + speed) / 10 + "." + (5 + speed) % 10 + "x";
    }
}
