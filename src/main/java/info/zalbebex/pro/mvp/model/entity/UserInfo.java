package info.zalbebex.pro.mvp.model.entity;

/**
 * The account. vip is -1 when the server rejects the session and 1 for a member; expire is the
 * membership end ("yyyy-MM-dd HH:mm:ss", from 2100-01-01 on it is lifetime); a non-empty authCode
 * marks an account logged in by authorization code.
 */
public class UserInfo {
    private int uid;
    private String nickname;
    private String email;
    private String avatar;
    private String sign;
    private String expire;
    private int score;
    private String createTime;
    private int collectionMax;
    private String shareCode;
    private String authCode;
    private int vip;

    public int getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getExpire() {
        return expire;
    }

    public void setExpire(String expire) {
        this.expire = expire;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getCollectionMax() {
        return collectionMax;
    }

    public void setCollectionMax(int collectionMax) {
        this.collectionMax = collectionMax;
    }

    public String getShareCode() {
        return shareCode;
    }

    public void setShareCode(String shareCode) {
        this.shareCode = shareCode;
    }

    public String getAuthCode() {
        return authCode;
    }

    public int getVip() {
        return vip;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }
}
