package info.zalbebex.pro.mvp.model.entity.mwai;

/**
 * Search answer of the comic image site. No field of it is read yet.
 */
public class SearchResult {
}
