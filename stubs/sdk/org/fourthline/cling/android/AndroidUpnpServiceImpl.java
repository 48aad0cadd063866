// Stand-in for Cling UPnP (not served): an Android service that runs the UPnP stack while it lives; subclasses
// hand out their own binder.
package org.fourthline.cling.android;

import android.app.Service;

import org.fourthline.cling.UpnpService;
import org.fourthline.cling.UpnpServiceImpl;

public abstract class AndroidUpnpServiceImpl extends Service {
    protected UpnpService upnpService;

    @Override
    public void onCreate() {
        super.onCreate();
        upnpService = new UpnpServiceImpl();
    }

    @Override
    public void onDestroy() {
        upnpService.shutdown();
        super.onDestroy();
    }
}
