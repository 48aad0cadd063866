package info.zalbebex.pro.mvp.model.entity;

import java.util.List;

/**
 * A search result. Resource results carry magneticInfo (magnet links), aliYunInfo (cloud drive
 * shares) or netDiskInfo (other drives); links, when status is "SUCCESS", are further search
 * addresses. The two rich texts are set by the screens from the description and title.
 */
public class SearchItem {
    private String title;
    private String link;
    private String cover;
    private String status;
    private String tags;
    private String description;
    private List<String> links;
    private boolean comic;
    // Whether the result comes from the disk search engine.
    private boolean panSou;
    // Detail of the result as JSON, handed to the detail page.
    private String detailInfoJson;
    private MagneticInfo magneticInfo;
    private AliYunInfo aliYunInfo;
    private NetDiskInfo netDiskInfo;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<String> getLinks() {
        return links;
    }

    public boolean isComic() {
        return comic;
    }

    public void setComic(boolean comic) {
        this.comic = comic;
    }

    public boolean isPanSou() {
        return panSou;
    }

    public String getDetailInfoJson() {
        return detailInfoJson;
    }

    public MagneticInfo getMagneticInfo() {
        return magneticInfo;
    }

    public AliYunInfo getAliYunInfo() {
        return aliYunInfo;
    }

    public NetDiskInfo getNetDiskInfo() {
        return netDiskInfo;
    }

    // Styled description made by the screens; not part of the JSON.
    private transient CharSequence parsedRichText;
    // Title with its HTML removed, made by the screens; not part of the JSON.
    private transient String titleRichText;

    public CharSequence getParsedRichText() {
        return parsedRichText;
    }

    public void setParsedRichText(CharSequence parsedRichText) {
        this.parsedRichText = parsedRichText;
    }

    public String getTitleRichText() {
        return titleRichText;
    }

    public void setTitleRichText(String titleRichText) {
        this.titleRichText = titleRichText;
    }

    /**
     * Facts of a magnet link.
     */
    public static class MagneticInfo {
        private String time;
        private String size;
        private String downloadCount;
        private String completeCount;
        private String publisher;

        public String getTime() {
            return time;
        }

        public String getSize() {
            return size;
        }

        public String getDownloadCount() {
            return downloadCount;
        }

        public String getCompleteCount() {
            return completeCount;
        }

        public String getPublisher() {
            return publisher;
        }
    }

    /**
     * Facts of a cloud drive share.
     */
    public static class AliYunInfo {
        private String publisher;
        private String size;
        private String fileCount;

        public String getPublisher() {
            return publisher;
        }

        public String getSize() {
            return size;
        }

        public String getFileCount() {
            return fileCount;
        }
    }

    /**
     * Name of the drive a share is on.
     */
    public static class NetDiskInfo {
        private String name;

        public String getName() {
            return name;
        }
    }
}
