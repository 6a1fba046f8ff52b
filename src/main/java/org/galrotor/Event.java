/*
 * Holds one analytics event: a type string plus a map of named attributes, each a string or a
 * number. Both putAttribute overloads return the same instance so calls can chain. The typed
 * getters cast the stored value, so getString on a number attribute throws ClassCastException, and
 * a missing key gives null. A repeated key replaces the earlier value.
 */
package org.galrotor;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class Event {
    private Map<String, Object> mAttributes;
    private String mType;

    public Event(String type) {
        mAttributes = new HashMap<String, Object>();
        mType = type;
    }

    public String getType() {
        return mType;
    }

    public Event putAttribute(String key, String value) {
        mAttributes.put(key, value);
        return this;
    }

    public Event putAttribute(String key, Number value) {
        mAttributes.put(key, value);
        return this;
    }

    public Object get(String key) {
        return mAttributes.get(key);
    }

    public String getString(String key) {
        return (String) mAttributes.get(key);
    }

    public Number getNumber(String key) {
        return (Number) mAttributes.get(key);
    }

    public Set<String> getKeyValues() {
        return mAttributes.keySet();
    }

    @Override
    public String toString() {
        return "Event{" +
                "mType=" + mType +
                ", mAttributes=" + mAttributes +
                '}';
    }
}
