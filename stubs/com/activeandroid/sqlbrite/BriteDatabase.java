// Stand-in for ActiveAndroid's sqlbrite part (com.activeandroid.sqlbrite): only the transaction handle is used.
package com.activeandroid.sqlbrite;

public final class BriteDatabase {

    private BriteDatabase() {
    }

    /** An open SQLite transaction; see ActiveAndroid.beginTransaction. */
    public interface Transaction {
        void markSuccessful();

        void end();
    }
}
