package info.zalbebex.pro.mvp.model.entity;

/**
 * Comic reader settings: read mode (0 vertical, 1 paged, 2 paged right to left), image size factor
 * and screen brightness factor (0 to 1).
 */
public class ComicSetting {
    private int readMode;
    private float imageSizeFactor = 1.0f;
    private float brightnessFactor = 1.0f;

    public int getReadMode() {
        return readMode;
    }

    public void setReadMode(int readMode) {
        this.readMode = readMode;
    }

    public float getImageSizeFactor() {
        return imageSizeFactor;
    }

    public void setImageSizeFactor(float imageSizeFactor) {
        this.imageSizeFactor = imageSizeFactor;
    }

    public float getBrightnessFactor() {
        return brightnessFactor;
    }

    public void setBrightnessFactor(float brightnessFactor) {
        this.brightnessFactor = brightnessFactor;
    }
}
