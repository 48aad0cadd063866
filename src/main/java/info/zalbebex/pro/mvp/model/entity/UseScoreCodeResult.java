package info.zalbebex.pro.mvp.model.entity;

/**
 * Result of redeeming a points code: the points added.
 */
public class UseScoreCodeResult {
    private int add;

    public int getAdd() {
        return add;
    }
}
