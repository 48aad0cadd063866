package info.zalbebex.pro.util.androidupnp.entity;

import org.fourthline.cling.model.meta.Device;

/**
 * A Cling device in the device list. Two entries are equal when they wrap the same device.
 */
public class ClingDevice implements IDevice<Device> {
    private final Device device;
    private boolean selected;

    public ClingDevice(Device device) {
        this.device = device;
    }

    @Override
    public Device getDevice() {
        return device;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ClingDevice)) {
            return false;
        }
        Device other = ((ClingDevice) o).device;
        return device == null ? other == null : device.equals(other);
    }

    @Override
    public int hashCode() {
        return device == null ? 0 : device.hashCode();
    }
}
