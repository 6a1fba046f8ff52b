// Stand-in for the host messenger app: user display helpers.
package org.telegram.messenger;

import org.telegram.tgnet.TLRPC;

public class UserObject {

    public static String getUserName(TLRPC.User user) {
        String name = ContactsController.formatName(user.first_name, user.last_name);
        // Unlike the app's, the phone is shown unformatted.
        return name.isEmpty() && user.phone != null ? "+" + user.phone : name;
    }

    public static String toUserString(TLRPC.User user) {
        return String.format("%d @%s %s bot=%b", user.id, user.username, getUserName(user), user.bot);
    }
}
