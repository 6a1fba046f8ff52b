// Stand-in for the host messenger app: the full-screen photo viewer. The stand-in opens no photos,
// so it never shows one.
package org.telegram.ui;

import org.telegram.tgnet.TLRPC;

public class PhotoViewer {

    private static final PhotoViewer instance = new PhotoViewer();

    public static PhotoViewer getInstance() {
        return instance;
    }

    public boolean isShowingImage(TLRPC.FileLocation location) {
        return false;
    }
}
