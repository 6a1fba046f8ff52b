// Stand-in for ActiveAndroid (com.activeandroid): a row of a Model's table, keyed by the id the caller sets.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;
import com.activeandroid.query.Select;

import java.lang.reflect.Field;

public abstract class Model {
    private Long mId;

    public Model() {
    }

    public Long getId() {
        return mId;
    }

    public void setId(Long id) {
        mId = id;
    }

    /** Inserts the row, or replaces the row with the same id; a null id gets a new one. */
    public Long save() {
        // ActiveAndroid inserts on a null id and otherwise updates the row with that id; this stub
        // always issues a REPLACE, so a caller-set id with no row yet is inserted under that id.
        ContentValues values = new ContentValues();
        if (mId != null) {
            values.put("Id", mId);
        }
        try {
            for (Field field : ActiveAndroid.getColumnFields(getClass())) {
                String name = field.getAnnotation(Column.class).name();
                Class<?> type = field.getType();
                if (type == String.class) {
                    values.put(name, (String) field.get(this));
                } else if (type == long.class) {
                    values.put(name, field.getLong(this));
                } else if (type == int.class) {
                    values.put(name, field.getInt(this));
                } else if (type == boolean.class) {
                    values.put(name, field.getBoolean(this) ? 1 : 0);
                } else if (Model.class.isAssignableFrom(type)) {
                    // A related model is stored by its id.
                    Model related = (Model) field.get(this);
                    values.put(name, related == null ? null : related.getId());
                } else {
                    // Only these five kinds of field are stored; ActiveAndroid also stores other
                    // types, such as Date, through its type serializers.
                    throw new IllegalArgumentException("Unsupported column type " + type + " of " + name);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        mId = ActiveAndroid.getDatabase(getClass()).replaceOrThrow(
                ActiveAndroid.quote(ActiveAndroid.getTableName(getClass())), null, values);
        ActiveAndroid.notifyChanged(getClass());
        return mId;
    }

    /** Fills the id and the @Column fields from the cursor's current row. */
    @SuppressWarnings("unchecked")
    public final void loadFromCursor(Cursor cursor) {
        mId = cursor.getLong(cursor.getColumnIndexOrThrow("Id"));
        try {
            for (Field field : ActiveAndroid.getColumnFields(getClass())) {
                int index = cursor.getColumnIndexOrThrow(field.getAnnotation(Column.class).name());
                Class<?> type = field.getType();
                if (type == String.class) {
                    field.set(this, cursor.isNull(index) ? null : cursor.getString(index));
                } else if (type == long.class) {
                    field.setLong(this, cursor.getLong(index));
                } else if (type == int.class) {
                    field.setInt(this, cursor.getInt(index));
                } else if (type == boolean.class) {
                    field.setBoolean(this, cursor.getInt(index) != 0);
                } else if (Model.class.isAssignableFrom(type)) {
                    field.set(this, cursor.isNull(index) ? null : new Select().from((Class<? extends Model>) type)
                            .where("Id = ?", cursor.getLong(index)).executeSingle());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
