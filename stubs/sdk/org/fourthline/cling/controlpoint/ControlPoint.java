// Stand-in for Cling UPnP (not served): searches the network for devices (into the registry), sends actions to
// their services and subscribes to their events. The network of this stand-in is this machine:
// the search finds the TV stand-in (stubs.tv.TvRenderer).
package org.fourthline.cling.controlpoint;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.gena.GENASubscription;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.registry.Registry;

import stubs.tv.TvRenderer;

public class ControlPoint {
    private final Registry registry;

    public ControlPoint(Registry registry) {
        this.registry = registry;
    }

    public Registry getRegistry() {
        return registry;
    }

    /** Adds the devices on the network to the registry. */
    public void search() {
        registry.addDevice(TvRenderer.get().getDevice());
    }

    /** Sends the action; success or failure is called with the device's answer. */
    public void execute(ActionCallback callback) {
        ActionInvocation invocation = callback.getActionInvocation();
        try {
            invocation.getService().getEndpoint().execute(invocation);
        } catch (RuntimeException e) {
            callback.failure(invocation, new UpnpResponse(500, e.getMessage()), "Error: " + e.getMessage());
            return;
        }
        callback.success(invocation);
    }

    /** Subscribes; established is called, then eventReceived for each event (the current values first). */
    public void execute(SubscriptionCallback callback) {
        synchronized (callback) {
            if (callback.service == null) {
                callback.failed(null, null, new IllegalArgumentException("no service"), "no service");
                return;
            }
            GENASubscription subscription = new GENASubscription(callback.service, callback::eventReceived);
            callback.subscription = subscription;
            callback.established(subscription);
            callback.service.getEndpoint().subscribe(subscription);
        }
    }
}
