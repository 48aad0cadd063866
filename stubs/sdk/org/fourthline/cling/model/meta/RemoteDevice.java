// Stand-in for Cling UPnP (not served): a device found on the network.
package org.fourthline.cling.model.meta;

import org.fourthline.cling.model.types.DeviceType;

public class RemoteDevice extends Device {
    public RemoteDevice(String udn, DeviceType type, DeviceDetails details, Service[] services) {
        super(udn, type, details, services, new Device[0]);
    }
}
