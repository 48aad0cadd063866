package info.zalbebex.pro.mvp.model.entity;

/**
 * Result of setting an animated avatar: the new avatar, the score left and the points it cost.
 */
public class UpdateAvatarResult {
    private String avatar;
    private int score;
    private int useScore;

    public String getAvatar() {
        return avatar;
    }

    public int getScore() {
        return score;
    }

    public int getUseScore() {
        return useScore;
    }
}
