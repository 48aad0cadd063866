package info.zalbebex.pro.mvp.model.entity;

import java.util.List;

/**
 * A named plate of recommended animes.
 */
public class RecommendPlate {
    private String name;
    private String desc;
    private List<Anime> animes;

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public List<Anime> getAnimes() {
        return animes;
    }
}
