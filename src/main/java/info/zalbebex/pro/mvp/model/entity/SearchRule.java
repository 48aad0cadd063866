package info.zalbebex.pro.mvp.model.entity;

/**
 * A search tab: type is what it searches ("DEFAULT", "VIP", "COMICS", "MAGNET", "CLOUD", ...),
 * name its label.
 */
public class SearchRule {
    private String type;
    private String name;

    public SearchRule() {
    }

    public SearchRule(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
