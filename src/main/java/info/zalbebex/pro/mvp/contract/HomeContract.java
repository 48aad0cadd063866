package info.zalbebex.pro.mvp.contract;

import java.util.List;

import info.zalbebex.pro.mvp.model.entity.Banner;

public interface HomeContract {

    /**
     * The home page only shows the config's banners.
     */
    interface View {
        void showBanners(List<Banner> list);
    }
}
