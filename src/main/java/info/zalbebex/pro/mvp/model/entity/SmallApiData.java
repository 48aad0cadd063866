package info.zalbebex.pro.mvp.model.entity;

/**
 * Answer of a picture or video API: code 200 means data holds the media URL; msg explains a
 * failure.
 */
public class SmallApiData {
    private int code;
    private String data;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }
}
