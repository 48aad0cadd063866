package info.zalbebex.pro.util.androidupnp.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The renderers found so far, shared by the cast screen and the device manager.
 */
public class ClingDeviceList {
    private static final ClingDeviceList INSTANCE = new ClingDeviceList();

    private List<ClingDevice> devices = new ArrayList<>();

    public static ClingDeviceList getInstance() {
        return INSTANCE;
    }

    public synchronized Collection<ClingDevice> getDevices() {
        return new ArrayList<>(devices);
    }

    /** Replaces the list; null leaves it empty. */
    public synchronized void setDevices(Collection<ClingDevice> devices) {
        this.devices = devices == null ? new ArrayList<>() : new ArrayList<>(devices);
    }

    /** Adds device unless an equal one is listed. */
    public synchronized void addDevice(ClingDevice device) {
        if (!devices.contains(device)) {
            devices.add(device);
        }
    }

    public synchronized void removeDevice(ClingDevice device) {
        devices.remove(device);
    }

    public synchronized void clear() {
        devices.clear();
    }
}
