package info.zalbebex.pro.mvp.model.entity;

/**
 * A comment or reply. replyUid and replyNickname name the user replied to; detail says whether it
 * was written on a detail page (true) or a play page (false); an itemType above 0 marks a
 * promotion entry opened by code.
 */
public class Comment {
    private Long id;
    private Integer uid;
    private Integer replyUid;
    private String avatar;
    private String nickname;
    private String content;
    private String createTime;
    private String replyNickname;
    private String link;
    private String title;
    private String code;
    private int reportCount;
    private Boolean detail;
    private int itemType;

    public Long getId() {
        return id;
    }

    public Integer getUid() {
        return uid;
    }

    public void setUid(Integer uid) {
        this.uid = uid;
    }

    public Integer getReplyUid() {
        return replyUid;
    }

    public void setReplyUid(Integer replyUid) {
        this.replyUid = replyUid;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getReplyNickname() {
        return replyNickname;
    }

    public void setReplyNickname(String replyNickname) {
        this.replyNickname = replyNickname;
    }

    public String getLink() {
        return link;
    }

    public String getTitle() {
        return title;
    }

    public String getCode() {
        return code;
    }

    public int getReportCount() {
        return reportCount;
    }

    public Boolean isDetail() {
        return detail;
    }

    public int getItemType() {
        return itemType;
    }
}
