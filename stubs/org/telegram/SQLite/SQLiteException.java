// Stand-in for the host messenger app: error of its local database.
package org.telegram.SQLite;

public class SQLiteException extends Exception {

    public SQLiteException(String message) {
        super(message);
    }
}
