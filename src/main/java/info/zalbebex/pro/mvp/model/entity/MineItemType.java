package info.zalbebex.pro.mvp.model.entity;

/**
 * Kinds of tools and benefits entries (AppConfig.MineItem type).
 */
public enum MineItemType {
    tv_live, video, imeituan, imeituan_eat, ele, tb, jd, pdd, wx, image, wxapp, wallpaper,
    fq_comics, fqdm, mwai_comics
}
