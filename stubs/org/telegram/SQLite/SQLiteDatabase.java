// Stand-in for the host messenger app: its local database, over the in-memory messenger state.
// It answers "SELECT data FROM users": one row per user, the user's serialized bytes.
package org.telegram.SQLite;

import org.telegram.messenger.MessagesController;
import org.telegram.tgnet.TLRPC;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class SQLiteDatabase {

    private static final Pattern SELECT_USERS = Pattern.compile("\\s*SELECT\\s+data\\s+FROM\\s+users\\s*", Pattern.CASE_INSENSITIVE);

    public SQLiteCursor queryFinalized(String sql) throws SQLiteException {
        if (!SELECT_USERS.matcher(sql).matches()) {
            throw new SQLiteException("unsupported query: " + sql);
        }
        ArrayList<byte[]> rows = new ArrayList<>();
        for (TLRPC.User user : MessagesController.getInstance().getUsers().values()) {
            rows.add(user.serialize());
        }
        return new SQLiteCursor(rows);
    }
}
