package info.zalbebex.pro.util.androidupnp.service.manager;

import android.content.Context;

import info.zalbebex.pro.util.androidupnp.entity.ClingDevice;
import info.zalbebex.pro.util.androidupnp.entity.IControlPoint;
import info.zalbebex.pro.util.androidupnp.entity.IDevice;
import info.zalbebex.pro.util.androidupnp.service.ClingUpnpService;

import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.types.DeviceType;
import org.fourthline.cling.model.types.ServiceType;
import org.fourthline.cling.model.types.UDADeviceType;
import org.fourthline.cling.model.types.UDAServiceType;
import org.fourthline.cling.registry.Registry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Joins the bound Cling service (search, registry, control point) and the device manager
 * (selected renderer and its event subscription).
 */
public class ClingManager implements IClingManager {
    public static final DeviceType RENDERER_TYPE = new UDADeviceType("MediaRenderer");
    public static final ServiceType AV_TRANSPORT_SERVICE = new UDAServiceType("AVTransport");
    public static final ServiceType RENDERING_CONTROL_SERVICE = new UDAServiceType("RenderingControl");

    private static ClingManager instance;

    private ClingUpnpService upnpService;
    private DeviceManager deviceManager;

    public static synchronized ClingManager getInstance() {
        if (instance == null) {
            instance = new ClingManager();
        }
        return instance;
    }

    public void setUpnpService(ClingUpnpService upnpService) {
        this.upnpService = upnpService;
    }

    public void setDeviceManager(DeviceManager deviceManager) {
        this.deviceManager = deviceManager;
    }

    /** Null while no service is bound. */
    public Registry getRegistry() {
        return upnpService == null ? null : upnpService.getRegistry();
    }

    /** Null while no service is bound. */
    public IControlPoint getControlPoint() {
        if (upnpService == null) {
            return null;
        }
        ControlPoint controlPoint = upnpService.getControlPoint();
        return (IControlPoint<ControlPoint>) () -> controlPoint;
    }

    /** Asks the network for devices; they reach the registry's listeners. */
    public void searchDevices() {
        if (upnpService != null) {
            upnpService.getControlPoint().search();
        }
    }

    /** The renderers in the registry, or null while no service is bound. */
    public Collection<ClingDevice> getDevices() {
        Registry registry = getRegistry();
        if (registry == null) {
            return null;
        }
        List<ClingDevice> devices = new ArrayList<>();
        for (Device device : registry.getDevices(RENDERER_TYPE)) {
            devices.add(new ClingDevice(device));
        }
        return devices;
    }

    public IDevice getSelectedDevice() {
        return deviceManager == null ? null : deviceManager.getSelectedDevice();
    }

    public void setSelectedDevice(ClingDevice device) {
        deviceManager.selectDevice(device);
    }

    /** Subscribes to the selected renderer's transport events. */
    public void registerAVTransport(Context context) {
        deviceManager.subscribe(context);
    }

    /** Same subscription as registerAVTransport; the renderer is subscribed once. */
    public void registerRenderingControl(Context context) {
        deviceManager.subscribe(context);
    }

    /** Ends the subscriptions and forgets the service and the device manager. */
    public void destroy() {
        if (deviceManager != null) {
            deviceManager.destroy();
        }
        deviceManager = null;
        upnpService = null;
    }
}
