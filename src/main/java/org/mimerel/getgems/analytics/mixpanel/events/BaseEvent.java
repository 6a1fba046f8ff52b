/*
 * Holds an event name and a property map that subclasses fill through put, and track sends both to
 * Mixpanel. Before sending, track identifies the user when the gems user id is non-empty. identify
 * registers that id with the tracker and its people profile, then writes profile properties,
 * including the device's first IPv4 address. canTrack lets a subclass block sending, and both
 * backends check it before calling track.
 */
package org.mimerel.getgems.analytics.mixpanel.events;

import android.text.TextUtils;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import org.mimerel.getgems.objectAdapters.UserObject;
import org.mimerel.getgems.util.Logger;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provider an abstraction for the data to be tracked
 * this can be put with objects or primitives and must have a name
 */
public class BaseEvent {
    private final String mName;
    /**
     * Map keys are unique, so putting the same key twice keeps only the last value.
     */
    protected final Map<String, Object> mProperties = new HashMap<>();

    protected BaseEvent(final String eventName) {
        this.mName = eventName;
    }

    protected void put(String key, Object value) {
        mProperties.put(key, value);
    }

    public final void track(MixpanelAPI tracker, UserObject userObject) {
        if (userObject != null) {
            String gemsUserId = userObject.getGemsUserId();
            if (!TextUtils.isEmpty(gemsUserId)) {
                identify(tracker, userObject);
            }
        }

        // The JSONObject copies the map's entries at this point, so later puts do not change what
        // this call sends.
        tracker.track(mName, new JSONObject(mProperties));
        Logger.debug(mName, "track OK");
    }

    /**
     * Returns true here; a subclass can override it to stop the backends from sending.
     */
    public boolean canTrack() {
        return true;
    }

    public static void identify(MixpanelAPI tracker, UserObject user) {
        String gemsUserId = user.getGemsUserId();
        String username = user.getUsername();

        tracker.identify(gemsUserId);
        tracker.getPeople().identify(gemsUserId);

        JSONObject props = new JSONObject();
        try {
            props.put("$first_name", user.getUsername());
            props.put("$last_name", "");
            props.put("$phone", user.mPhone);
            props.put("GemUsername", username);
            props.put("GemUserId", gemsUserId);
            props.put("GemsFullName", user.getFullname());
            InetAddress ip = ip();
            if (ip != null) {
                props.put("ip", ip.getHostAddress());
            }
            tracker.getPeople().setOnce(props);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs even if a put threw, and then sends only the properties added before the exception.
        tracker.getPeople().set(props);
    }

    @Override
    public String toString() {
        return "MIXPANEL name='" + mName + '\'' + ", mProperties=" + mProperties;
    }

    // First IPv4 address of a non-loopback interface that is up
    static InetAddress ip() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                if (!intf.isLoopback() && intf.isUp()) {
                    for (InterfaceAddress interfaceAddress : intf.getInterfaceAddresses()) {
                        // A raw address of four bytes is IPv4, so sixteen-byte IPv6 addresses are
                        // skipped.
                        if (interfaceAddress.getAddress().getAddress().length == 4) {
                            return interfaceAddress.getAddress();
                        }
                    }
                }
            }
        } catch (SocketException ignored) {
        }
        // Returned when no interface qualifies or when listing the interfaces throws
        // SocketException.
        return null;
    }
}
