package info.zalbebex.pro.util.androidupnp.entity;

/**
 * The result of a renderer command: the action invocation on success, the error message on
 * failure.
 */
public interface IResponse<T> {
    T getResponse();
}
