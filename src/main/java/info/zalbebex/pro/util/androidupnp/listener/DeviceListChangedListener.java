package info.zalbebex.pro.util.androidupnp.listener;

import info.zalbebex.pro.util.androidupnp.entity.IDevice;

/**
 * Told when a renderer appears on or leaves the network. Called from the discovery thread.
 */
public interface DeviceListChangedListener {
    void onDeviceAdded(IDevice device);

    void onDeviceRemoved(IDevice device);
}
