package info.zalbebex.pro.util.androidupnp.control;

import android.net.Uri;

import info.zalbebex.pro.util.androidupnp.control.callback.ControlCallback;
import info.zalbebex.pro.util.androidupnp.entity.IResponse;
import info.zalbebex.pro.util.androidupnp.service.manager.ClingManager;
import info.zalbebex.pro.util.androidupnp.util.ClingUtils;
import info.zalbebex.pro.util.androidupnp.util.Utils;

import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.types.ServiceType;
import org.fourthline.cling.support.avtransport.callback.Pause;
import org.fourthline.cling.support.avtransport.callback.Play;
import org.fourthline.cling.support.avtransport.callback.Seek;
import org.fourthline.cling.support.avtransport.callback.SetAVTransportURI;
import org.fourthline.cling.support.avtransport.callback.Stop;
import org.fourthline.cling.support.renderingcontrol.callback.SetMute;
import org.fourthline.cling.support.renderingcontrol.callback.SetVolume;

import java.util.function.Function;

/**
 * Sends play commands to the selected renderer. The state (1 playing, 2 paused, 3 stopped) is set
 * by the cast screen from the renderer's events; it starts stopped, so the first play loads the
 * URL.
 */
public class ClingPlayControl {
    private int currentState = 3;

    public int getCurrentState() {
        return currentState;
    }

    public void setCurrentState(int currentState) {
        this.currentState = currentState;
    }

    /** Stops what plays, loads url and plays it; a failed stop does not stop the rest. */
    public void playNew(String url, ControlCallback callback) {
        ControlCallback setUrlThenPlay = new ControlCallback() {
            @Override
            public void success(IResponse response) {
                setAVTransportURI(url, new ControlCallback() {
                    @Override
                    public void success(IResponse response) {
                        play(callback);
                    }

                    @Override
                    public void fail(IResponse response) {
                        callback.fail(response);
                    }
                });
            }

            @Override
            public void fail(IResponse response) {
                success(response);
            }
        };
        stop(setUrlThenPlay);
    }

    public void play(ControlCallback callback) {
        send(ClingManager.AV_TRANSPORT_SERVICE, Play::new, callback);
    }

    public void pause(ControlCallback callback) {
        send(ClingManager.AV_TRANSPORT_SERVICE, Pause::new, callback);
    }

    public void stop(ControlCallback callback) {
        send(ClingManager.AV_TRANSPORT_SERVICE, Stop::new, callback);
    }

    /** Seeks to position ms, sent as the relative time "HH:MM:SS". */
    public void seek(int position, ControlCallback callback) {
        send(ClingManager.AV_TRANSPORT_SERVICE, service -> new Seek(service, Utils.formatDuration(position)), callback);
    }

    /** Volume 0 to 100. */
    public void setVolume(int volume, ControlCallback callback) {
        send(ClingManager.RENDERING_CONTROL_SERVICE, service -> new SetVolume(service, volume), callback);
    }

    public void setMute(boolean mute, ControlCallback callback) {
        send(ClingManager.RENDERING_CONTROL_SERVICE, service -> new SetMute(service, mute), callback);
    }

    private void setAVTransportURI(String url, ControlCallback callback) {
        send(ClingManager.AV_TRANSPORT_SERVICE,
                service -> new SetAVTransportURI(service, url, videoMetadata(url)), callback);
    }

    /**
     * Sends the action that action makes for the selected renderer's service of serviceType.
     * callback gets the invocation on success and the error message on failure; without a selected
     * renderer or such a service it fails at once.
     */
    private void send(ServiceType serviceType, Function<Service, ActionCallback> action, ControlCallback callback) {
        Service service = ClingUtils.findService2(serviceType);
        ControlPoint controlPoint = ClingUtils.getControlPoint();
        if (service == null || controlPoint == null) {
            callback.fail(() -> "No renderer service " + serviceType);
            return;
        }
        controlPoint.execute(new ActionCallback(action.apply(service).getActionInvocation()) {
            @Override
            public void success(ActionInvocation invocation) {
                callback.success(() -> invocation);
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                callback.fail(() -> defaultMsg);
            }
        });
    }

    /** DIDL-Lite description of url as a video item, titled by its last path segment. */
    private static String videoMetadata(String url) {
        String title = Uri.parse(url).getLastPathSegment();
        return "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\""
                + " xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">"
                + "<item id=\"1\" parentID=\"0\" restricted=\"1\"><dc:title>" + escapeXml(title == null ? url : title)
                + "</dc:title><upnp:class>object.item.videoItem</upnp:class>"
                + "<res protocolInfo=\"http-get:*:video/*:*\">" + escapeXml(url) + "</res></item></DIDL-Lite>";
    }

    private static String escapeXml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
