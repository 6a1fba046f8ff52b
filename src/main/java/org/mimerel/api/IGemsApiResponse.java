/*
 * Callback pair: Success receives the response JSON, and Failure receives a message plus an error
 * object that may be null.
 */
package org.mimerel.api;

import org.json.JSONObject;

public interface IGemsApiResponse {
    interface Success { void success (final JSONObject jsonResponse); }
    interface Failure { void fail (final String errorMessage, final JSONObject jsonErrorObject); }
}
