package info.zalbebex.pro.mvp.model.entity;

/**
 * A row of a user ranking; the fields present depend on the ranking (check-ins, plays or points).
 */
public class ScoreRanking {
    private String avatar;
    private String nickname;
    private String createTime;
    private String sign;
    private Integer score;
    private Integer count;
    private Integer signCount;

    public String getAvatar() {
        return avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getSign() {
        return sign;
    }

    public Integer getScore() {
        return score;
    }

    public Integer getCount() {
        return count;
    }

    public Integer getSignCount() {
        return signCount;
    }
}
