package info.zalbebex.pro.mvp.model.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Invitation state of the user; posts are the poster image URLs.
 */
public class ShareInfo {
    private String shareCode;
    private String shareUrl;
    private int invitedCount;
    private int pendingCount;
    private int earnedPoints;
    private int pendingPoints;
    private List<String> posts = new ArrayList<>();

    public String getShareCode() {
        return shareCode;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public int getInvitedCount() {
        return invitedCount;
    }

    public int getPendingCount() {
        return pendingCount;
    }

    public int getEarnedPoints() {
        return earnedPoints;
    }

    public int getPendingPoints() {
        return pendingPoints;
    }

    public List<String> getPosts() {
        return posts;
    }
}
