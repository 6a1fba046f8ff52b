// Stand-in for ActiveAndroid (com.activeandroid.query): runs a Select or Delete on the calling
// thread, with the where-arguments bound as SQL parameters (as text, compared SQLite-style).
package com.activeandroid.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public class From {
    private final Class<? extends Model> mType;
    private final boolean mDelete;
    private String mWhere;
    private String[] mArgs;

    From(Class<? extends Model> type, boolean delete) {
        mType = type;
        mDelete = delete;
    }

    public From where(String clause, Object... args) {
        mWhere = clause;
        mArgs = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            // A Boolean becomes the text true or false, whereas ActiveAndroid binds 1 or 0, the
            // way booleans are stored.
            mArgs[i] = String.valueOf(args[i]);
        }
        return this;
    }

    /** The matching rows; for a Delete, deletes them and returns an empty list. */
    public <T extends Model> List<T> execute() {
        SQLiteDatabase database = ActiveAndroid.getDatabase(mType);
        String table = ActiveAndroid.quote(ActiveAndroid.getTableName(mType));
        if (mDelete) {
            database.delete(table, mWhere, mArgs);
            ActiveAndroid.notifyChanged(mType);
            // ActiveAndroid returns null for a Delete; this stub returns an empty list.
            return new ArrayList<>();
        }
        return query(database, "SELECT * FROM " + table + whereSql());
    }

    public <T extends Model> T executeSingle() {
        // On a Delete this stub only selects, whereas ActiveAndroid's executeSingle deletes.
        List<T> rows = query(ActiveAndroid.getDatabase(mType),
                "SELECT * FROM " + ActiveAndroid.quote(ActiveAndroid.getTableName(mType)) + whereSql() + " LIMIT 1");
        return rows.isEmpty() ? null : rows.get(0);
    }

    public int count() {
        Cursor cursor = ActiveAndroid.getDatabase(mType).rawQuery("SELECT COUNT(*) FROM "
                + ActiveAndroid.quote(ActiveAndroid.getTableName(mType)) + whereSql(), mArgs);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    private String whereSql() {
        return mWhere == null ? "" : " WHERE " + mWhere;
    }

    @SuppressWarnings("unchecked")
    private <T extends Model> List<T> query(SQLiteDatabase database, String sql) {
        List<T> result = new ArrayList<>();
        Cursor cursor = database.rawQuery(sql, mArgs);
        try {
            Constructor<? extends Model> constructor = mType.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                Model model = constructor.newInstance();
                model.loadFromCursor(cursor);
                result.add((T) model);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + mType.getName(), e);
        } finally {
            cursor.close();
        }
        return result;
    }
}
