// Stand-in for Cling UPnP (not served): a subscription to a service's events, holding the last values received.
package org.fourthline.cling.model.gena;

import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.state.StateVariableValue;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

public class GENASubscription {
    private final Service service;
    private final Consumer<GENASubscription> onEvent;
    private final Map<String, StateVariableValue> currentValues = new LinkedHashMap<>();

    public GENASubscription(Service service, Consumer<GENASubscription> onEvent) {
        this.service = service;
        this.onEvent = onEvent;
    }

    public Service getService() {
        return service;
    }

    public Map<String, StateVariableValue> getCurrentValues() {
        return currentValues;
    }

    /** An event from the service: keeps its values and reports it. */
    public void receive(Map<String, StateVariableValue> values) {
        currentValues.putAll(values);
        onEvent.accept(this);
    }
}
