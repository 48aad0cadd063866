// Stand-in for Cling UPnP (not served): a service of a device. Its endpoint carries out the actions sent to it
// and the event subscriptions.
package org.fourthline.cling.model.meta;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.gena.GENASubscription;
import org.fourthline.cling.model.types.ServiceType;

public class Service {
    private final ServiceType serviceType;
    private final Endpoint endpoint;
    Device device;

    public Service(ServiceType serviceType, Endpoint endpoint) {
        this.serviceType = serviceType;
        this.endpoint = endpoint;
    }

    public ServiceType getServiceType() {
        return serviceType;
    }

    public Device getDevice() {
        return device;
    }

    public Endpoint getEndpoint() {
        return endpoint;
    }

    /** Where a service's actions and subscriptions go. */
    public interface Endpoint {
        /** Carries out the action, filling its output; throws when the device refuses it. */
        void execute(ActionInvocation invocation);

        /** Starts sending events to subscription, the current values first. */
        void subscribe(GENASubscription subscription);

        void unsubscribe(GENASubscription subscription);
    }
}
