/*
 * Keeps the one device the user picked and routes event subscription for it through a single
 * SubscriptionControl. selectDevice stores the device, clears the selected flag on every device in
 * the shared ClingDeviceList and then sets it on the new one. subscribe and unsubscribe act on
 * that stored device and do nothing until one is chosen. destroy hands cleanup to the
 * SubscriptionControl.
 */
package info.zalbebex.pro.util.androidupnp.service.manager;

import android.content.Context;
import android.util.Log;

import info.zalbebex.pro.util.androidupnp.Config;
import info.zalbebex.pro.util.androidupnp.control.SubscriptionControl;
import info.zalbebex.pro.util.androidupnp.entity.ClingDevice;
import info.zalbebex.pro.util.androidupnp.entity.ClingDeviceList;
import info.zalbebex.pro.util.androidupnp.entity.IDevice;
import info.zalbebex.pro.util.androidupnp.util.Utils;

import java.util.Collection;

public class DeviceManager implements IDeviceManager {
    private static final String TAG = "DeviceManager";
    /**
     * Null until selectDevice runs; while null, subscribe and unsubscribe return at once.
     */
    private ClingDevice selectedDevice;
    private SubscriptionControl subscriptionControl = new SubscriptionControl();

    @Override
    public IDevice getSelectedDevice() {
        return selectedDevice;
    }

    @Override
    public void subscribe(Context context) {
        if (Utils.isNull(selectedDevice)) {
            return;
        }
        subscriptionControl.subscribe(selectedDevice, context);
    }

    @Override
    public void selectDevice(IDevice device) {
        Log.i(TAG, "Change selected device.");
        // The cast means only ClingDevice instances can be selected; any other IDevice throws
        // ClassCastException here.
        selectedDevice = (ClingDevice) device;

        // Every listed device is cleared first, so that after step 46 only the new selection
        // carries the flag.
        Collection<ClingDevice> devices = ClingDeviceList.getInstance().getDevices();
        if (Utils.isNotNull(devices)) {
            for (ClingDevice clingDevice : devices) {
                clingDevice.setSelected(false);
            }
        }

        selectedDevice.setSelected(true);

        // Switches the shared Config instance's enabled flag off on every selection.
        Config.getInstance().setEnabled(false);
    }

    @Override
    public void unsubscribe(Context context) {
        if (Utils.isNull(selectedDevice)) {
            return;
        }
        subscriptionControl.unsubscribe(selectedDevice, context);
    }

    @Override
    public void destroy() {
        if (Utils.isNotNull(subscriptionControl)) {
            subscriptionControl.destroy();
        }
    }
}
