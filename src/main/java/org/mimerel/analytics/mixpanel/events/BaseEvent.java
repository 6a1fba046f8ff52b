/*
 * Holds an event name and a mutable key-to-value property map that subclasses fill through put. It
 * exposes the map directly or copied into an Android Bundle. Each subclass fixes the name in its
 * constructor and adds setters that return the event so calls can be chained.
 */
package org.mimerel.analytics.mixpanel.events;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class BaseEvent {

    private final String mName;
    /**
     * Shared with subclasses, which read it back in their getters; a later put with the same key
     * replaces the earlier value.
     */
    protected final Map<String, Object> mProperties = new HashMap<>();

    public BaseEvent(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public final BaseEvent put(String key, Object value) {
        mProperties.put(key, value);
        return this;
    }

    public Map<String, Object> getProperties() {
        return mProperties;
    }

    public Bundle getPropertiesBundle() {
        Bundle params = new Bundle();

        // Only String, Long, Integer and Double values are copied; a value of any other type, such
        // as Boolean, or a null value gets no Bundle entry.
        for (String propName : mProperties.keySet()) {
            final Object propValue = mProperties.get(propName);
            if(propValue instanceof String)
                params.putString(propName, (String) propValue);
            if(propValue instanceof Long)
                params.putLong(propName, (Long) propValue);
            if(propValue instanceof Integer)
                params.putInt(propName, (Integer) propValue);
            if(propValue instanceof Double)
                params.putDouble(propName, (Double) propValue);
        }
        return params;
    }

    @Override
    public String toString() {

        return "mName='" + mName + "'" +
                ", mProperties=" + mProperties +
                '}';
    }
}
