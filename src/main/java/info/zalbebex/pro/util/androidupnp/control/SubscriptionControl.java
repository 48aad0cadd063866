package info.zalbebex.pro.util.androidupnp.control;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import info.zalbebex.pro.util.androidupnp.entity.ClingDevice;
import info.zalbebex.pro.util.androidupnp.service.manager.ClingManager;
import info.zalbebex.pro.util.androidupnp.util.ClingUtils;

import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.controlpoint.SubscriptionCallback;
import org.fourthline.cling.model.gena.GENASubscription;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.state.StateVariableValue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Subscribes to the transport events of one renderer and turns each reported transport state
 * (PLAYING, PAUSED_PLAYBACK, STOPPED, TRANSITIONING) into a broadcast the cast screen listens
 * for.
 */
public class SubscriptionControl {
    private static final String TAG = "SubscriptionControl";
    private static final String ACTION_PREFIX = "com.example.musicdownload.util.androidupnp.action.";
    private static final Pattern TRANSPORT_STATE = Pattern.compile("<TransportState val=\"([A-Z_]+)\"");

    private ClingDevice subscribedDevice;
    private SubscriptionCallback transportCallback;

    /** Subscribes to device's transport events; a device already subscribed is left as it is. */
    public void subscribe(ClingDevice device, Context context) {
        if (device.equals(subscribedDevice)) {
            return;
        }
        destroy();
        ControlPoint controlPoint = ClingUtils.getControlPoint();
        Service service = device.getDevice() == null ? null
                : device.getDevice().findService(ClingManager.AV_TRANSPORT_SERVICE);
        if (controlPoint == null || service == null) {
            return;
        }
        subscribedDevice = device;
        transportCallback = new TransportStateCallback(service, context.getApplicationContext());
        controlPoint.execute(transportCallback);
    }

    public void unsubscribe(ClingDevice device, Context context) {
        if (device.equals(subscribedDevice)) {
            destroy();
        }
    }

    /** Ends the subscription, if any. */
    public void destroy() {
        if (transportCallback != null) {
            transportCallback.end();
        }
        transportCallback = null;
        subscribedDevice = null;
    }

    private static final class TransportStateCallback extends SubscriptionCallback {
        private final Context context;

        TransportStateCallback(Service service, Context context) {
            super(service, 600);
            this.context = context;
        }

        @Override
        protected void failed(GENASubscription subscription, UpnpResponse responseStatus, Exception exception,
                              String defaultMsg) {
            Log.e(TAG, "subscription failed: " + defaultMsg);
        }

        @Override
        protected void established(GENASubscription subscription) {
            Log.i(TAG, "subscription established");
        }

        @Override
        protected void ended(GENASubscription subscription, UpnpResponse responseStatus) {
            Log.i(TAG, "subscription ended");
        }

        @Override
        protected void eventsMissed(GENASubscription subscription, int numberOfMissedEvents) {
            Log.w(TAG, "missed events: " + numberOfMissedEvents);
        }

        @Override
        protected void eventReceived(GENASubscription subscription) {
            StateVariableValue lastChange = subscription.getCurrentValues().get("LastChange");
            if (lastChange == null) {
                return;
            }
            Matcher matcher = TRANSPORT_STATE.matcher(String.valueOf(lastChange.getValue()));
            if (!matcher.find()) {
                return;
            }
            String state = matcher.group(1);
            if ("PLAYING".equals(state) || "PAUSED_PLAYBACK".equals(state) || "STOPPED".equals(state)
                    || "TRANSITIONING".equals(state)) {
                context.sendBroadcast(new Intent(ACTION_PREFIX + state.toLowerCase())
                        .setPackage(context.getPackageName()));
            }
        }
    }
}
