/*
 * Picasso Downloader implementation whose load returns null regardless of URI or network policy,
 * and whose shutdown has no effect.
 */
package org.galrotor.views.imageCache;

import android.net.Uri;

import java.io.IOException;

import com.squareup.picasso.Downloader;

public class OkHttpDownloader implements Downloader {


    @Override
    public Response load(Uri uri, int networkPolicy) throws IOException {
        return null;
    }

    @Override
    public void shutdown() {

    }
}
