package info.zalbebex.pro.mvp.model.entity;

import java.util.List;

/**
 * The user contribution page: modules of animes and banners.
 */
public class UserContributionResult {
    private List<Module> modules;
    private List<Banner> banners;

    public List<Module> getModules() {
        return modules;
    }

    public List<Banner> getBanners() {
        return banners;
    }

    /**
     * A named module; link leads to its full list.
     */
    public static class Module {
        private String name;
        private String link;
        private List<Anime> items;

        public String getName() {
            return name;
        }

        public String getLink() {
            return link;
        }

        public List<Anime> getItems() {
            return items;
        }
    }
}
