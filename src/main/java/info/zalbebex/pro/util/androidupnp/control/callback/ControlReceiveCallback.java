package info.zalbebex.pro.util.androidupnp.control.callback;

import info.zalbebex.pro.util.androidupnp.entity.IResponse;

/**
 * A ControlCallback that also receives values the renderer reports back.
 */
public interface ControlReceiveCallback extends ControlCallback {
    void receive(IResponse response);
}
