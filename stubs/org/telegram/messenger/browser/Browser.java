// Stand-in for the host messenger app: opens a link.
package org.telegram.messenger.browser;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class Browser {

    public static void openUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
