package info.zalbebex.pro.mvp.model.entity;

/**
 * Check-in state of today and the number of days checked in.
 */
public class IsSign {
    private boolean isSign;
    private int signCount;

    public boolean isSign() {
        return isSign;
    }

    public int getSignCount() {
        return signCount;
    }
}
