package info.zalbebex.pro.util.androidupnp.listener;

import info.zalbebex.pro.util.androidupnp.entity.ClingDevice;
import info.zalbebex.pro.util.androidupnp.entity.ClingDeviceList;

import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.registry.DefaultRegistryListener;
import org.fourthline.cling.registry.Registry;

/**
 * Keeps ClingDeviceList in step with the Cling registry and reports each found or lost device to
 * the listener, if one is set.
 */
public class BrowseRegistryListener extends DefaultRegistryListener {
    private DeviceListChangedListener onDeviceListChangedListener;

    public void setOnDeviceListChangedListener(DeviceListChangedListener listener) {
        onDeviceListChangedListener = listener;
    }

    @Override
    public void deviceAdded(Registry registry, Device device) {
        ClingDevice clingDevice = new ClingDevice(device);
        ClingDeviceList.getInstance().addDevice(clingDevice);
        DeviceListChangedListener listener = onDeviceListChangedListener;
        if (listener != null) {
            listener.onDeviceAdded(clingDevice);
        }
    }

    @Override
    public void deviceRemoved(Registry registry, Device device) {
        ClingDevice clingDevice = new ClingDevice(device);
        ClingDeviceList.getInstance().removeDevice(clingDevice);
        DeviceListChangedListener listener = onDeviceListChangedListener;
        if (listener != null) {
            listener.onDeviceRemoved(clingDevice);
        }
    }
}
