package info.zalbebex.pro.mvp.model.entity.yunduo;

/**
 * A search result of the Yunduo site. No field of it is read yet.
 */
public class SearchItem {
}
