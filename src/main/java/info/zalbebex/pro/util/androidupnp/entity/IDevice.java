package info.zalbebex.pro.util.androidupnp.entity;

/**
 * A renderer found on the network; getDevice returns the underlying device.
 */
public interface IDevice<T> {
    T getDevice();
}
