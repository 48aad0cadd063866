// Stand-in for the TV the app casts to: a UPnP media renderer on this machine (no picture). The
// Cling stand-in's search finds it. It carries out the AVTransport actions SetAVTransportURI,
// Play, Pause, Stop, Seek and the RenderingControl actions SetVolume, SetMute, keeps every
// command it got (getCommands) and its state, and sends subscribers a LastChange event when an
// evented value changes.
package stubs.tv;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.gena.GENASubscription;
import org.fourthline.cling.model.meta.DeviceDetails;
import org.fourthline.cling.model.meta.RemoteDevice;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.state.StateVariableValue;
import org.fourthline.cling.model.types.UDADeviceType;
import org.fourthline.cling.model.types.UDAServiceType;
import org.fourthline.cling.support.model.TransportState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class TvRenderer implements Service.Endpoint {
    private static final String AV_TRANSPORT = "AVTransport";
    private static final String RENDERING_CONTROL = "RenderingControl";
    private static TvRenderer instance;

    private final RemoteDevice device;
    private final List<String> commands = new CopyOnWriteArrayList<>();
    private final List<GENASubscription> subscriptions = new CopyOnWriteArrayList<>();
    private String uri;
    private TransportState transportState = TransportState.NO_MEDIA_PRESENT;
    private String position = "00:00:00";
    private int volume = 50;
    private boolean mute;

    private TvRenderer(String friendlyName) {
        device = new RemoteDevice("uuid:" + UUID.nameUUIDFromBytes(friendlyName.getBytes()),
                new UDADeviceType("MediaRenderer"), new DeviceDetails(friendlyName), new Service[]{
                new Service(new UDAServiceType(AV_TRANSPORT), this),
                new Service(new UDAServiceType(RENDERING_CONTROL), this)});
    }

    /** The TV on this machine. */
    public static synchronized TvRenderer get() {
        if (instance == null) {
            instance = new TvRenderer("Living Room TV");
        }
        return instance;
    }

    public RemoteDevice getDevice() {
        return device;
    }

    /** The commands received, oldest first, e.g. "SetAVTransportURI http://...", "Play", "SetVolume 40". */
    public List<String> getCommands() {
        return Collections.unmodifiableList(new ArrayList<>(commands));
    }

    public synchronized String getUri() {
        return uri;
    }

    public synchronized TransportState getTransportState() {
        return transportState;
    }

    public synchronized String getPosition() {
        return position;
    }

    public synchronized int getVolume() {
        return volume;
    }

    public synchronized boolean isMute() {
        return mute;
    }

    @Override
    public void execute(ActionInvocation invocation) {
        String action = invocation.getActionName();
        String command;
        String before;
        String service = invocation.getService().getServiceType().getType();
        synchronized (this) {
            before = lastChangeXml(service);
            switch (action) {
                case "SetAVTransportURI":
                    String newUri = (String) invocation.getInput("CurrentURI");
                    if (newUri == null || newUri.isEmpty()) {
                        throw new IllegalArgumentException("Illegal MIME-type");
                    }
                    uri = newUri;
                    transportState = TransportState.STOPPED;
                    position = "00:00:00";
                    command = action + " " + uri;
                    break;
                case "Play":
                    if (uri == null) {
                        throw new IllegalStateException("Transition not available");
                    }
                    transportState = TransportState.PLAYING;
                    command = action;
                    break;
                case "Pause":
                    if (transportState != TransportState.PLAYING) {
                        throw new IllegalStateException("Transition not available");
                    }
                    transportState = TransportState.PAUSED_PLAYBACK;
                    command = action;
                    break;
                case "Stop":
                    transportState = uri == null ? TransportState.NO_MEDIA_PRESENT : TransportState.STOPPED;
                    position = "00:00:00";
                    command = action;
                    break;
                case "Seek":
                    if (uri == null) {
                        throw new IllegalStateException("Transition not available");
                    }
                    position = (String) invocation.getInput("Target");
                    command = action + " " + position;
                    break;
                case "SetVolume":
                    long desired = ((Number) invocation.getInput("DesiredVolume")).longValue();
                    if (desired < 0 || desired > 100) {
                        throw new IllegalArgumentException("Argument value out of range");
                    }
                    volume = (int) desired;
                    command = action + " " + volume;
                    break;
                case "SetMute":
                    mute = (Boolean) invocation.getInput("DesiredMute");
                    command = action + " " + mute;
                    break;
                default:
                    throw new UnsupportedOperationException("Invalid Action " + action);
            }
            commands.add(command);
        }
        Map<String, StateVariableValue> event = lastChange(service);
        if (before.equals(String.valueOf(event.get("LastChange").getValue()))) {
            return;
        }
        for (GENASubscription subscription : subscriptions) {
            if (subscription.getService().getServiceType().getType().equals(service)) {
                subscription.receive(event);
            }
        }
    }

    @Override
    public void subscribe(GENASubscription subscription) {
        subscriptions.add(subscription);
        subscription.receive(lastChange(subscription.getService().getServiceType().getType()));
    }

    @Override
    public void unsubscribe(GENASubscription subscription) {
        subscriptions.remove(subscription);
    }

    /** The LastChange event of service with the current state. */
    private Map<String, StateVariableValue> lastChange(String service) {
        return Collections.singletonMap("LastChange", new StateVariableValue("LastChange", lastChangeXml(service)));
    }

    private synchronized String lastChangeXml(String service) {
        return AV_TRANSPORT.equals(service)
                ? "<Event xmlns=\"urn:schemas-upnp-org:metadata-1-0/AVT/\"><InstanceID val=\"0\"><TransportState val=\""
                + transportState + "\"/></InstanceID></Event>"
                : "<Event xmlns=\"urn:schemas-upnp-org:metadata-1-0/RCS/\"><InstanceID val=\"0\"><Volume channel=\"Master\" val=\""
                + volume + "\"/><Mute channel=\"Master\" val=\"" + (mute ? 1 : 0) + "\"/></InstanceID></Event>";
    }
}
