/*
 * Gives sync adapters a blocking way to call the JSON API. runGetRequest or runPostRequest queues
 * a Volley request on the shared GemsApiManager queue and returns its future, and getJsonReply
 * then waits on that future on the sync thread. Subclasses supply the log tag and may change how
 * long to wait by overriding getTimeout.
 */
package org.mimerel.syncAdapter;

import android.content.AbstractThreadedSyncAdapter;
import android.content.Context;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.mimerel.api.GemsApiManager;
import org.mimerel.util.LoggerImpl;
import org.json.JSONObject;

public abstract class BaseSyncAdapter extends AbstractThreadedSyncAdapter {

    abstract String getLogTag();

    public BaseSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    public BaseSyncAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs) {
        super(context, autoInitialize, allowParallelSyncs);
    }

    /**
     * Blocks for up to getTimeout() seconds and returns null on interruption, request error or
     * timeout, so callers must check for null. On interruption it sets the thread's interrupt flag
     * again so the sync framework can still see the cancel.
     */
    JSONObject getJsonReply(RequestFuture<JSONObject> future) {
        JSONObject json = null;
        try {
            json = future.get(getTimeout(), TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            LoggerImpl.error(getLogTag(), e.toString());
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            LoggerImpl.error(getLogTag(), e.toString());
        } catch (TimeoutException e) {
            LoggerImpl.error(getLogTag(), e.toString());
        }
        return json;
    }

    protected RequestFuture<JSONObject> runGetRequest(String url) {
        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        // With a null body Volley sends this as a GET; the future serves as both the success and
        // the error listener.
        JsonObjectRequest request = new JsonObjectRequest(url,
                null, future, future);
        GemsApiManager.getInstance().addRequest(request);

        return future;
    }

    protected RequestFuture<JSONObject> runPostRequest(String url, JSONObject jsonObject) {
        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        JsonObjectRequest request = new JsonObjectRequest(url,
                jsonObject == null ? new JSONObject() : jsonObject, future, future);
        GemsApiManager.getInstance().addRequest(request);

        return future;
    }

    protected int getTimeout() {
        return 30;
    }
}
