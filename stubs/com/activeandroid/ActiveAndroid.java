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
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Observable;
import rx.subjects.PublishSubject;

public final class ActiveAndroid {
    private static final String DATABASE_NAME = "Application.db";
    private static volatile SQLiteDatabase sDatabase;
    private static final Set<Class<?>> sCreatedTables = Collections.synchronizedSet(new HashSet<Class<?>>());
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
     * The database, with the table of the given Model class created if it was missing. Not under
     * the class lock: a thread inside a transaction may need it while another waits for the database.
     */
    public static SQLiteDatabase getDatabase(Class<? extends Model> type) {
        if (sDatabase == null) {
            throw new IllegalStateException("ActiveAndroid.initialize(Context) was not called");
        }
        if (!sCreatedTables.contains(type)) {
            String table = getTableName(type);
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(table))
                    .append(" (Id INTEGER PRIMARY KEY");
            for (Field field : getColumnFields(type)) {
                sql.append(", ").append(quote(field.getAnnotation(Column.class).name()))
                        .append(field.getType() == String.class ? " TEXT" : " INTEGER");
            }
            sDatabase.execSQL(sql.append(')').toString());
            for (Field field : getColumnFields(type)) {
                Column column = field.getAnnotation(Column.class);
                if (column.index()) {
                    sDatabase.execSQL("CREATE INDEX IF NOT EXISTS " + quote("index_" + table + "_" + column.name())
                            + " ON " + quote(table) + " (" + quote(column.name()) + ")");
                }
            }
            sCreatedTables.add(type);
        }
        return sDatabase;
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

    public static synchronized BriteDatabase.Transaction beginTransaction() {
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
