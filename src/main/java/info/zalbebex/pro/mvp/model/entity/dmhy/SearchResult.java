package info.zalbebex.pro.mvp.model.entity.dmhy;

/**
 * Search answer of the DMHY resource site. No field of it is read yet.
 */
public class SearchResult {
}
