package info.zalbebex.pro.mvp.model.entity;

/**
 * Common response of the app API: a status code, a message and the payload.
 */
public class BaseResp<T> {
    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
