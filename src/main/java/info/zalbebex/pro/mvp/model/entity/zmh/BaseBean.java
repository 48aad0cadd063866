package info.zalbebex.pro.mvp.model.entity.zmh;

/**
 * Response wrapper of the comic site API: the payload sits under "data".
 */
public class BaseBean<T> {
    private T data;

    public T getData() {
        return data;
    }
}
