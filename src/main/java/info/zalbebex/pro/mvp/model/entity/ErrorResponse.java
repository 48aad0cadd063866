package info.zalbebex.pro.mvp.model.entity;

/**
 * Body of a failed API call (HTTP 406): the message to show.
 */
public class ErrorResponse {
    private String msg;

    public String getMsg() {
        return msg;
    }
}
