package info.zalbebex.pro.mvp.model.entity.age;

import java.util.List;

/**
 * A page of an AGE list.
 */
public class AgeMoreList {
    private List<AgeHomeList.HomeItem> videos;

    public List<AgeHomeList.HomeItem> getVideos() {
        return videos;
    }
}
