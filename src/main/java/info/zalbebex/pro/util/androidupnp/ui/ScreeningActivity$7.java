package info.zalbebex.pro.util.androidupnp.ui;

import info.zalbebex.pro.util.androidupnp.control.callback.ControlReceiveCallback;
import info.zalbebex.pro.util.androidupnp.entity.IResponse;

/**
 * Callback that ignores all three outcomes, including anything delivered to receive.
 */
class ScreeningActivity$7 implements ControlReceiveCallback {
    @Override
    public void success(IResponse response) {

    }

    @Override
    public void fail(IResponse response) {

    }

    @Override
    public void receive(IResponse response) {

    }
}
