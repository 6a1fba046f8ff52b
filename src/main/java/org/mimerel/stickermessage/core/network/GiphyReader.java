/*
 * Searches Giphy for a phrase through a Volley request queue and returns the hits as GifUri
 * values. search resets the shared result list and id map, cancels any earlier request tagged
 * "search", then enqueues a GET for the first ten results of the URL-encoded phrase. The response
 * listener walks the "data" array and skips ids already seen. It builds each GifUri from the
 * original rendition's URL, dimensions and byte size, with the small fixed-width rendition's URL
 * as the thumbnail. Both listeners clear the searching flag and, when a callback is given, pass a
 * copy of the collected list to onSuccess.
 */
package org.mimerel.stickermessage.core.network;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.orhanobut.logger.Logger;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.mimerel.stickermessage.core.Phrase;
import org.json.JSONArray;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;

public class GiphyReader {

    /**
     * Maps each Giphy id to its entry for the current search, so an id repeated within one
     * response is added only once.
     */
    private HashMap<String, GifUri> searchResultKeys = new HashMap<>();
    /**
     * Hits in response order. Callers receive copies, so the clear at the start of the next search
     * leaves lists already delivered unchanged.
     */
    private ArrayList<GifUri> searchResult = new ArrayList<>();
    private boolean searching;
    RequestQueue mRequestQueue;

    public GiphyReader(RequestQueue requestQueue) {
        mRequestQueue = requestQueue;
    }

    public void search(final Phrase p, final Callback callback) {


        // Only one request at same time
        if (searching) {
            // Volley delivers no response for a cancelled request, so an earlier search cannot add
            // its hits to the lists cleared below.
            searching = false;
            mRequestQueue.cancelAll("search");
        }

        searchResult.clear();
        searchResultKeys.clear();

        try {

            searching = true;
            String query = p.getCharSequence().toString();
            // Locale.US keeps the %d values in ASCII digits whatever the device locale. URLEncoder
            // turns a phrase such as "good morning" into good+morning, and offset 0 with limit 10
            // asks for the first ten hits.
            String url = String.format(Locale.US, "https://api.giphy.com/v1/gifs/search?q=%s&offset=%d&limit=%d&api_key=YOUR_GIPHY_API_KEY",
                    URLEncoder.encode(query, "UTF-8"), 0, 10);


            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            try {

                                JSONArray result = response.getJSONArray("data");

                                for (int i = 0; i < result.length(); i++) {

                                    // An entry missing any field is logged and skipped here, while
                                    // the remaining entries still parse.
                                    try {

                                        JSONObject object = result.getJSONObject(i);
                                        String id = object.getString("id");
                                        if (!searchResultKeys.containsKey(id)) {

                                            JSONObject images = object.getJSONObject("images");

                                            // Only the thumbnail URL comes from the small
                                            // rendition; width, height and byte size come from the
                                            // original.
                                            JSONObject fixedWidthSmall = images.getJSONObject("fixed_width_small");
                                            JSONObject originalImage = images.getJSONObject("original");

                                            String url = originalImage.getString("url");
                                            int width = originalImage.getInt("width");
                                            int height = originalImage.getInt("height");
                                            int size = originalImage.getInt("size");

                                            String thumbUrl = fixedWidthSmall.getString("url");

                                            GifUri gifUri = new GifUri(thumbUrl, url, width, height, size);
                                            searchResult.add(gifUri);
                                            searchResultKeys.put(id, gifUri);
                                        }
                                    } catch (Exception e) {
                                        Logger.e(e.getLocalizedMessage());
                                    }
                                }
                            } catch (Exception e) {
                                // Reached when the response has no "data" array; the callback
                                // below still runs with whatever was collected.
                                Logger.e(e.getLocalizedMessage());
                            }

                            searching = false;
                            if (callback != null)
                                callback.onSuccess(new ArrayList<>(searchResult));

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Logger.e("Error: " + error.getMessage());
                    // Failures also reach the caller through onSuccess, carrying a copy of the
                    // current list.
                    searching = false;
                    if (callback != null)
                        callback.onSuccess(new ArrayList<>(searchResult));
                }
            });

            // This tag must match the one cancelled at the top of search, or overlapping requests
            // would both deliver into the shared lists.
            jsonObjReq.setTag("search");
            mRequestQueue.add(jsonObjReq);

        } catch (Exception e) {
            // An encoding or queue failure lands here, and neither callback runs for this search.
            Logger.e(e.getLocalizedMessage());
        }
    }

    public interface Callback {
        void onFailure();

        void onSuccess(List<GifUri> gif);
    }

    /**
     * Holds the thumbnail and full URLs, the original rendition's width, height and byte size, and
     * a GifDrawable slot that stays null until setGifDrawable is called.
     */
    public static class GifUri {

        String mThumbUrl;
        String mNormalUrl;
        private final int mWidth;
        private final int mHeight;
        private final int mSize;

        private GifDrawable mGifDrawable;

        public GifUri(String thumbUrl, String url, int width, int height, int size) {
            mThumbUrl = thumbUrl;
            mNormalUrl = url;
            mWidth = width;
            mHeight = height;
            mSize = size;
        }

        public String getThumbUrl() {
            return mThumbUrl;
        }

        public void setGifDrawable(GifDrawable gifDrawable) {
            mGifDrawable = gifDrawable;
        }

        public GifDrawable getDrawable() {
            return mGifDrawable;
        }

        public String getNormalUrl() {
            return mNormalUrl;
        }

        public int getWidth() {
            return mWidth;
        }

        public int getHeight() {
            return mHeight;
        }

        public int getSize() {
            return mSize;
        }

        @Override
        public String toString() {
            return "GifUri{" +
                    "mThumbUrl='" + mThumbUrl + '\'' +
                    ", mNormalUrl='" + mNormalUrl + '\'' +
                    '}';
        }
    }
}
