// Stand-in for Cling UPnP (not served): a subscription to a service's events, started with
// ControlPoint.execute and ended with end().
package org.fourthline.cling.controlpoint;

import org.fourthline.cling.model.gena.GENASubscription;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Service;

public abstract class SubscriptionCallback {
    protected final Service service;
    protected final int requestedDurationSeconds;
    GENASubscription subscription;

    protected SubscriptionCallback(Service service, int requestedDurationSeconds) {
        this.service = service;
        this.requestedDurationSeconds = requestedDurationSeconds;
    }

    public Service getService() {
        return service;
    }

    public GENASubscription getSubscription() {
        return subscription;
    }

    /** Stops the events; ended is called. */
    public synchronized void end() {
        if (subscription == null) {
            return;
        }
        service.getEndpoint().unsubscribe(subscription);
        GENASubscription ended = subscription;
        subscription = null;
        ended(ended, null);
    }

    protected abstract void failed(GENASubscription subscription, UpnpResponse responseStatus, Exception exception,
                                   String defaultMsg);

    protected abstract void established(GENASubscription subscription);

    protected abstract void ended(GENASubscription subscription, UpnpResponse responseStatus);

    protected abstract void eventReceived(GENASubscription subscription);

    protected abstract void eventsMissed(GENASubscription subscription, int numberOfMissedEvents);
}
