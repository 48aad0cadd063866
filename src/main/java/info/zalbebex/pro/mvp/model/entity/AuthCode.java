package info.zalbebex.pro.mvp.model.entity;

/**
 * An authorization code for logging in another device; used says whether it has been used,
 * loginTime when.
 */
public class AuthCode {
    private String code;
    private String createTime;
    private String loginTime;
    private boolean used;

    public String getCode() {
        return code;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getLoginTime() {
        return loginTime;
    }

    public boolean isUsed() {
        return used;
    }
}
