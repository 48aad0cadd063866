/*
 * Contract for a holder of one selected device, with subscribe and unsubscribe on it and a destroy
 * step.
 */
package info.zalbebex.pro.util.androidupnp.service.manager;

import android.content.Context;

import info.zalbebex.pro.util.androidupnp.entity.IDevice;

public interface IDeviceManager {
    IDevice getSelectedDevice();

    void subscribe(Context context);

    void selectDevice(IDevice device);

    void unsubscribe(Context context);

    void destroy();
}
