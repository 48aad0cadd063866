// Stand-in for Cling UPnP (not served): a UPnP device (identified by its UDN) with its services and embedded
// devices.
package org.fourthline.cling.model.meta;

import org.fourthline.cling.model.types.DeviceType;
import org.fourthline.cling.model.types.ServiceType;

import java.util.ArrayList;
import java.util.List;

public class Device {
    private final String udn;
    private final DeviceType type;
    private final DeviceDetails details;
    private final Service[] services;
    private final Device[] embeddedDevices;

    public Device(String udn, DeviceType type, DeviceDetails details, Service[] services, Device[] embeddedDevices) {
        this.udn = udn;
        this.type = type;
        this.details = details;
        this.services = services;
        this.embeddedDevices = embeddedDevices;
        for (Service service : services) {
            service.device = this;
        }
    }

    public String getUdn() {
        return udn;
    }

    public DeviceType getType() {
        return type;
    }

    public DeviceDetails getDetails() {
        return details;
    }

    public Service[] getServices() {
        return services;
    }

    /** The service of type on this device or an embedded one, or null. */
    public Service findService(ServiceType serviceType) {
        for (Service service : services) {
            if (service.getServiceType().equals(serviceType)) {
                return service;
            }
        }
        for (Device embedded : embeddedDevices) {
            Service service = embedded.findService(serviceType);
            if (service != null) {
                return service;
            }
        }
        return null;
    }

    /** This device and the embedded ones that have deviceType. */
    public Device[] findDevices(DeviceType deviceType) {
        List<Device> found = new ArrayList<>();
        if (type.equals(deviceType)) {
            found.add(this);
        }
        for (Device embedded : embeddedDevices) {
            for (Device device : embedded.findDevices(deviceType)) {
                found.add(device);
            }
        }
        return found.toArray(new Device[0]);
    }

    public String getDisplayString() {
        return details != null && details.getFriendlyName() != null ? details.getFriendlyName() : type.getType();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Device && udn.equals(((Device) o).udn);
    }

    @Override
    public int hashCode() {
        return udn.hashCode();
    }
}
