/*
 * Converts messenger user records into the analytics UserObject and looks them up again by id.
 * getAppUser finds the signed-in client user through MessagesController, converts it, and adds the
 * gems user id and device auth from GemsUserConfig.
 */
package org.mimerel.util;

import java.util.ArrayList;
import java.util.List;

import org.mimerel.getgems.objectAdapters.UserObject;
import org.mimerel.messenger.GemsUserConfig;
import org.telegram.android.MessagesController;
import org.telegram.messenger.TLRPC;
import org.telegram.messenger.UserConfig;

public class GemsAdapterUtil {
    /**
     * A null user gives null; otherwise id, names, phone and access hash are copied field by
     * field.
     */
    public static UserObject convert(TLRPC.User user) {
        return user == null ? null : new UserObject(user.id, user.username, user.first_name, user.last_name, user.phone, user.access_hash);
    }

    public static List<UserObject> convert(List<TLRPC.User> users) {
        final List<UserObject> list = new ArrayList<>();
        // Null entries become null entries, so the result keeps the input's size and order.
        for (TLRPC.User user : users) {
            list.add(convert(user));
        }
        return list;
    }

    public static UserObject getAppUser() {
        final TLRPC.User user = MessagesController.getInstance().getUser(Integer.valueOf(UserConfig.getClientUserId()));
        final UserObject userObject = convert(user);
        // When the client user is not found, the gems fields are skipped and null is returned.
        if (userObject != null) {
            userObject.setGemsUserId(GemsUserConfig.getGemUserId());
            userObject.setDEviceAuht(GemsUserConfig.getGemsDeviceAuth());
        }
        return userObject;
    }

    public static TLRPC.User getTLUser(UserObject user) {
        return MessagesController.getInstance().getUser(Integer.valueOf(user.getTelegramId()));
    }
}
