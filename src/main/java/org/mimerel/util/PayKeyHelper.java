/*
 * Sets up and tears down the PayKey keyboard library for the current user. create loads the
 * signed-in user, from user.dat when that file exists and otherwise from a Base64 "user" entry in
 * the "userconfing" preferences. It builds a KeyboardFlowController around that user and
 * configures PayKey with the controller and a currency using the fiat format and the symbol G.
 * destroy resets visibility from activation state and destroys both the controller and PayKey.
 * setLoadRequest forwards to the controller, so create must run first.
 */
package org.mimerel.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.File;
import java.text.DecimalFormat;

import org.mimerel.messenger.GemsUserConfig;
import org.mimerel.messenger.KeyboardFlowController;
import org.galrotor.Currency;
import org.galrotor.PayKey;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.MessagesController;
import org.telegram.tgnet.SerializedData;
import org.telegram.tgnet.TLRPC;

public class PayKeyHelper {

    /**
     * Set by create and read by destroy and setLoadRequest; it stays null until create runs.
     */
    private static KeyboardFlowController sFlowController;

    public static void create(Context context) {
        AndroidUtilities.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Only requests the MessagesController instance on the UI thread; nothing later in
                // create uses its result.
                MessagesController.getInstance();
            }
        });

        TLRPC.User mCurrentUser = null;
        File userFile = new File(ApplicationLoader.getFilesDirFixed(), "user.dat");
        if (userFile.exists()) {
            try {
                SerializedData data = new SerializedData(userFile);
                int constructor = data.readInt32(false);
                mCurrentUser = TLRPC.User.TLdeserialize(data, constructor, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            SharedPreferences preferences = ApplicationLoader.applicationContext
                    .getSharedPreferences("userconfing", Context.MODE_PRIVATE);
            String userString = preferences.getString("user", null);

            if (userString != null) {
                byte[] userBytes = Base64.decode(userString, Base64.DEFAULT);
                if (userBytes != null) {
                    SerializedData data = new SerializedData(userBytes);
                    int constructor = data.readInt32(false);
                    mCurrentUser = TLRPC.User.TLdeserialize(data, constructor, false);
                    data.cleanup();
                }
            }
        }

        sFlowController = new KeyboardFlowController(context, TelegramUtil.getInstance(), mCurrentUser);
        PayKey.config(context).setFlowManager(sFlowController).build();

        // The PayKey key is shown only when a user was loaded, though a null user still gets a
        // flow controller.
        PayKey.getInstance().setCurrency(new Currency() {
            @Override
            public DecimalFormat getFormat() {
                return org.mimerel.data.entities.Currency.FIAT_DECIMAL_FORMAT;
            }

            @Override
            public String getSymbol() {
                return "G";
            }
        }).setShouldShowPayKey(mCurrentUser != null);
    }

    public static void destroy() {
        // Visibility is reset from GemsUserConfig activation before PayKey itself is destroyed.
        PayKey.getInstance().setShouldShowPayKey(GemsUserConfig.isClientActivated());
        if (sFlowController != null) {
            sFlowController.destroy();
        }
        PayKey.getInstance().destroy();
    }

    public static void setLoadRequest(KeyboardFlowController.LoadUsersRequest request) {
        // Throws NullPointerException if create has not run, since sFlowController is still null.
        sFlowController.setLoadRequest(request);
    }
}
