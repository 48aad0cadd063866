package info.zalbebex.pro.mvp.model.entity.mwai;

/**
 * Response wrapper of the comic image site: the payload sits under "data".
 */
public class BaseData<T> {
    private T data;

    public T getData() {
        return data;
    }
}
