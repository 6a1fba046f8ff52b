// Stand-in for the host messenger app: its push receiver. A new registration token is kept in the
// add-on's config (GemsUserConfig.sPushToken, sent at registration); a push message's extras are
// handed to the add-on's GemsNotificationHandler.
package org.telegram.messenger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.mimerel.messenger.GemsUserConfig;
import org.mimerel.util.GemsNotificationHandler;

public class GcmBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String token = intent.getStringExtra("registration_id");
        if (token != null) {
            GemsUserConfig.sPushToken = token;
            UserConfig.saveConfig(false);
        } else {
            new GemsNotificationHandler(context).handleIntent(intent.getExtras());
        }
    }
}
