package info.zalbebex.pro.mvp.model.entity.zmh;

/**
 * Search answer of the comic site API. No field of it is read yet.
 */
public class SearchResult {
}
