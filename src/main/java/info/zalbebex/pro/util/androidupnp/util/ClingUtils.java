/*
 * Resolves Cling objects from ClingManager's singleton: a service of a given type on the selected
 * device, and the control point. Both methods unwrap the app's IDevice and IControlPoint wrappers
 * with casts. Each returns null when ClingManager has no device or no control point.
 */
package info.zalbebex.pro.util.androidupnp.util;

import androidx.annotation.Nullable;

import info.zalbebex.pro.util.androidupnp.entity.IControlPoint;
import info.zalbebex.pro.util.androidupnp.entity.IDevice;
import info.zalbebex.pro.util.androidupnp.service.manager.ClingManager;

import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.types.ServiceType;

public class ClingUtils {

    @Nullable
    public static Service findService2(ServiceType serviceType) {
        IDevice clingDevice = ClingManager.getInstance().getSelectedDevice();
        if (Utils.isNull(clingDevice)) {
            return null;
        }
        // getDevice has to return a Cling Device for this cast to succeed.
        Device device = (Device) clingDevice.getDevice();
        return device.findService(serviceType);
    }

    @Nullable
    public static ControlPoint getControlPoint() {
        IControlPoint clingControlPoint = ClingManager.getInstance().getControlPoint();
        if (Utils.isNull(clingControlPoint)) {
            return null;
        }

        return (ControlPoint) clingControlPoint.getControlPoint();
    }

}
