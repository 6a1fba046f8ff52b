/*
 * Single-method hook for handing a Volley Request to an implementation.
 */
package org.mimerel.api;

import com.android.volley.Request;

public interface IRequestQueue {
    public void addRequest(Request request);
}
