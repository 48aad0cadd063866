package info.zalbebex.pro.mvp.model.entity;

import java.util.List;

/**
 * Content of the home page: the modules of animes and the banners.
 */
public class HomeData {
    private List<AnimeModule> animeModules;
    private List<Banner> banners;

    public List<AnimeModule> getAnimeModules() {
        return animeModules;
    }

    public void setAnimeModules(List<AnimeModule> animeModules) {
        this.animeModules = animeModules;
    }

    public List<Banner> getBanners() {
        return banners;
    }

    /**
     * A titled group of animes; moreLink leads to the full list.
     */
    public static class AnimeModule {
        private String title;
        private String moreLink;
        private List<Anime> animes;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getMoreLink() {
            return moreLink;
        }

        public List<Anime> getAnimes() {
            return animes;
        }

        public void setAnimes(List<Anime> animes) {
            this.animes = animes;
        }
    }
}
