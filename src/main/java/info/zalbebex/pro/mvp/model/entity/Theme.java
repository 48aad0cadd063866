package info.zalbebex.pro.mvp.model.entity;

/**
 * A colour theme: its colour resource, its name (shown as its colour) and its style resource.
 */
public class Theme {
    private int colorRes;
    private String color;
    private int style;

    public Theme(int colorRes, String color, int style) {
        this.colorRes = colorRes;
        this.color = color;
        this.style = style;
    }

    public int getColorRes() {
        return colorRes;
    }

    public String getColor() {
        return color;
    }

    public int getStyle() {
        return style;
    }
}
