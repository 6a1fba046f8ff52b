/*
 * Creates one JsCryptoBridge per factory on first request and returns that same instance
 * afterwards, so its WebView page is loaded once per factory.
 */
package org.mimerel.entities.jsBridge;

import android.content.Context;

public class JsBridgeFactory {
    private Context mContext;
    private JsBridge counterPartyBridge;
    private JsCryptoBridge cryptoBridge;
    private JsBridge rippleBridge;

    public JsBridgeFactory(Context context) {
        mContext = context;
    }

    public JsCryptoBridge createCryptoBridge() {
        if (cryptoBridge == null) {
            cryptoBridge = new JsCryptoBridge(mContext);
        }
        return cryptoBridge;
    }
}
