/*
 * Returns a JSON field as a string, or null when the object, the field name or the value is null,
 * missing or JSON null.
 */
package org.mimerel.api;

import org.json.JSONObject;

public class GemsJsonHelpers {
    public static String getString(JSONObject jsonObject, String field) {
        String result = null;
        if (jsonObject != null && field != null && jsonObject.opt(field) != null && !(jsonObject.isNull(field))) {
            result = jsonObject.optString(field, null);
        }
        return result;
    }

}
