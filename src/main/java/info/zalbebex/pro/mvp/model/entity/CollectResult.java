package info.zalbebex.pro.mvp.model.entity;

/**
 * Whether a title is in the collection.
 */
public class CollectResult {
    private boolean collect;

    public boolean getCollect() {
        return collect;
    }
}
