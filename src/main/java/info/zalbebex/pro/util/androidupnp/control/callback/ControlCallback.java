package info.zalbebex.pro.util.androidupnp.control.callback;

import info.zalbebex.pro.util.androidupnp.entity.IResponse;

/**
 * Result of a renderer command. It may arrive off the main thread.
 */
public interface ControlCallback {
    void success(IResponse response);

    void fail(IResponse response);
}
