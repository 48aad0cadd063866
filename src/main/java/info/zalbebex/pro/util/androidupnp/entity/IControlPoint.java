package info.zalbebex.pro.util.androidupnp.entity;

/**
 * Gives access to the control point that sends commands to renderers.
 */
public interface IControlPoint<T> {
    T getControlPoint();
}
