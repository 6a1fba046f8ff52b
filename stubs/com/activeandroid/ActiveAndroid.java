// Stand-in for ActiveAndroid (com.activeandroid): opens the app's SQLite database and creates each
// Model's table (from @Table/@Column) on its first use.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.sqlbrite.BriteDatabase;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Observable;
import rx.subjects.PublishSubject;

public final class ActiveAndroid {
    private static final String DATABASE_NAME = "Application.db";
    private static SQLiteDatabase sDatabase;
    private static final Set<Class<?>> sCreatedTables = new HashSet<>();
    private static final PublishSubject<Class<?>> sChanges = PublishSubject.create();

    private ActiveAndroid() {
    }

    /** Opens (or creates) the database; again only when the app's database path has changed. */
    public static synchronized void initialize(Context context) {
        String path = context.getDatabasePath(DATABASE_NAME).getPath();
        if (sDatabase == null || !sDatabase.isOpen() || !path.equals(sDatabase.getPath())) {
            sDatabase = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
            sCreatedTables.clear();
        }
    }

    /**
     * The database, with the table of the given Model class created if it was missing. The table is
     * created outside the lock: the statement waits for the connection, which another thread's open
     * transaction may hold while it asks for a database here too.
     */
    public static SQLiteDatabase getDatabase(Class<? extends Model> type) {
        SQLiteDatabase database;
        synchronized (ActiveAndroid.class) {
            if (sDatabase == null) {
                throw new IllegalStateException("ActiveAndroid.initialize(Context) was not called");
            }
            database = sDatabase;
            if (sCreatedTables.contains(type)) {
                return database;
            }
        }
        String table = getTableName(type);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(table))
                .append(" (Id INTEGER PRIMARY KEY");
        for (Field field : getColumnFields(type)) {
            sql.append(", ").append(quote(field.getAnnotation(Column.class).name()))
                    .append(field.getType() == String.class ? " TEXT" : " INTEGER");
        }
        database.execSQL(sql.append(')').toString());
        for (Field field : getColumnFields(type)) {
            Column column = field.getAnnotation(Column.class);
            if (column.index()) {
                database.execSQL("CREATE INDEX IF NOT EXISTS " + quote("index_" + table + "_" + column.name())
                        + " ON " + quote(table) + " (" + quote(column.name()) + ")");
            }
        }
        synchronized (ActiveAndroid.class) {
            if (database == sDatabase) {
                sCreatedTables.add(type);
            }
        }
        return database;
    }

    /** Tells the live queries of RxSelect that a table has changed. */
    public static void notifyChanged(Class<?> type) {
        sChanges.onNext(type);
    }

    public static Observable<Class<?>> changes() {
        return sChanges;
    }

    public static String getTableName(Class<? extends Model> type) {
        return type.getAnnotation(Table.class).name();
    }

    public static String quote(String name) {
        return '"' + name + '"';
    }

    /** The @Column fields of the class and its superclasses, made accessible. */
    static List<Field> getColumnFields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Column.class)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    /** Not synchronized, for the same reason as getDatabase. */
    public static BriteDatabase.Transaction beginTransaction() {
        if (sDatabase == null) {
            throw new IllegalStateException("ActiveAndroid.initialize(Context) was not called");
        }
        final SQLiteDatabase database = sDatabase;
        database.beginTransaction();
        return new BriteDatabase.Transaction() {
            @Override
            public void markSuccessful() {
                database.setTransactionSuccessful();
            }

            @Override
            public void end() {
                database.endTransaction();
            }
        };
    }

    public static void setTransactionSuccessful(BriteDatabase.Transaction transaction) {
        transaction.markSuccessful();
    }

    public static void endTransaction(BriteDatabase.Transaction transaction) {
        transaction.end();
    }
}
