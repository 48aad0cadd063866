// Stand-in for Cling UPnP (not served): a device type of the UPnP Device Architecture (schemas-upnp-org), version 1.
package org.fourthline.cling.model.types;

public class UDADeviceType extends DeviceType {
    public UDADeviceType(String type) {
        super("schemas-upnp-org", type, 1);
    }
}
