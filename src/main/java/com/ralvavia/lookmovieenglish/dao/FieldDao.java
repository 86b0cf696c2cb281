/*
 * Gives every DAO in the package one reflective implementation of greenDAO's abstract hooks. The
 * constructor maps each Property ordinal to the entity field of the same name and records which
 * ordinal is the key. readEntity, bindValues and the key methods then walk that array by index:
 * ordinal i is cursor column offset+i and statement parameter i+1. The static createTable and
 * dropTable build the SQL that each subclass's own static helpers call.
 */
package com.ralvavia.lookmovieenglish.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import java.lang.reflect.Field;

/**
 * Base of the hand-written greenDAO DAOs (no greenDAO generator here): each Property is read
 * from and bound to the entity field of the same name. Columns are TEXT, INTEGER (Long, long) or
 * the key; the key is a Long row id or a String.
 */
abstract class FieldDao<T, K> extends AbstractDao<T, K> {
    private final Class<T> type;
    private final Field[] fields;
    /**
     * Ordinal of the primary key property; every DAO here declares its key at ordinal 0.
     */
    private final int pk;

    FieldDao(DaoConfig config, DaoSession session, Class<T> type) {
        super(config, session);
        this.type = type;
        Property[] properties = config.properties;
        fields = new Field[properties.length];
        int key = -1;
        for (Property p : properties) {
            // Stored at the property's ordinal, not at its loop position, so the array lines up
            // with cursor columns and statement parameters.
            fields[p.ordinal] = field(type, p.name);
            if (p.primaryKey) key = p.ordinal;
        }
        pk = key;
    }

    private static Field field(Class<?> type, String name) {
        try {
            Field f = type.getDeclaredField(name);
            // Entity fields are private, so access is opened once here rather than on each get or
            // set.
            f.setAccessible(true);
            return f;
        } catch (NoSuchFieldException e) {
            throw new DaoException(e);
        }
    }

    /** CREATE TABLE for the given properties, the key first. */
    static void createTable(Database db, boolean ifNotExists, String table, Property... properties) {
        StringBuilder sql = new StringBuilder("CREATE TABLE ")
                .append(ifNotExists ? "IF NOT EXISTS " : "").append('"').append(table).append("\" (");
        for (int i = 0; i < properties.length; i++) {
            Property p = properties[i];
            if (i > 0) sql.append(',');
            sql.append('"').append(p.columnName).append("\" ");
            if (p.primaryKey) {
                // A Long key becomes SQLite's row id alias, which SQLite fills on insert; a String
                // key has to be supplied by the caller.
                sql.append(p.type == Long.class ? "INTEGER PRIMARY KEY AUTOINCREMENT" : "TEXT PRIMARY KEY NOT NULL");
            } else {
                // Every non-String type, Long or long, becomes INTEGER NOT NULL, so a non-key Long
                // field must not be null when an entity is saved.
                sql.append(p.type == String.class ? "TEXT" : "INTEGER NOT NULL");
            }
        }
        db.execSQL(sql.append(");").toString());
    }

    static void dropTable(Database db, boolean ifExists, String table) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"" + table + "\"");
    }

    private Object get(T entity, int i) {
        try {
            return fields[i].get(entity);
        } catch (IllegalAccessException e) {
            throw new DaoException(e);
        }
    }

    private void set(T entity, int i, Object value) {
        try {
            fields[i].set(entity, value);
        } catch (IllegalAccessException e) {
            throw new DaoException(e);
        }
    }

    private Object read(Cursor cursor, int column, Class<?> fieldType) {
        // A primitive field cannot take null, so long columns skip the null check below.
        if (fieldType == long.class) return cursor.getLong(column);
        if (cursor.isNull(column)) return null;
        // Any type other than long or Long is read as text; for example, a Long key comes back
        // through getLong and a String key through getString.
        return fieldType == Long.class ? (Object) cursor.getLong(column) : cursor.getString(column);
    }

    @Override
    protected T readEntity(Cursor cursor, int offset) {
        try {
            // Needs the entity's no-argument constructor; a missing or inaccessible one surfaces
            // as a DaoException.
            T entity = type.newInstance();
            readEntity(cursor, entity, offset);
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new DaoException(e);
        }
    }

    @Override
    protected void readEntity(Cursor cursor, T entity, int offset) {
        // Reads one column per field, starting at offset, so the query must select the columns in
        // ordinal order; offset shifts them all when the entity's columns do not start at 0.
        for (int i = 0; i < fields.length; i++) {
            set(entity, i, read(cursor, offset + i, fields[i].getType()));
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected K readKey(Cursor cursor, int offset) {
        // Reads only the key column, at offset plus its ordinal; with the key at ordinal 0 and
        // offset 0, that is column 0.
        return (K) read(cursor, offset + pk, fields[pk].getType());
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, T entity) {
        // greenDAO reuses compiled statements, and a null field is skipped below. Without this
        // clear, a null field would keep the previous entity's value instead of binding NULL.
        stmt.clearBindings();
        for (int i = 0; i < fields.length; i++) {
            Object value = get(entity, i);
            // Field.get boxes a primitive long, so both integer kinds bind through bindLong; every
            // other non-null value binds as its toString form.
            if (value instanceof Long) {
                stmt.bindLong(i + 1, (Long) value);
            } else if (value != null) {
                stmt.bindString(i + 1, value.toString());
            }
        }
    }

    /**
     * Same binding as the DatabaseStatement version, for when greenDAO passes the platform
     * statement instead.
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, T entity) {
        stmt.clearBindings();
        for (int i = 0; i < fields.length; i++) {
            Object value = get(entity, i);
            if (value instanceof Long) {
                stmt.bindLong(i + 1, (Long) value);
            } else if (value != null) {
                stmt.bindString(i + 1, value.toString());
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected K updateKeyAfterInsert(T entity, long rowId) {
        // Only a Long key takes the row id; a String key was set by the caller and is returned
        // unchanged. For example, a Favorite inserted with a null id that lands as row 7 gets id
        // 7, and 7 is returned.
        if (fields[pk].getType() == Long.class) {
            set(entity, pk, rowId);
        }
        return getKey(entity);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected K getKey(T entity) {
        // Returns null both for a null entity and for an entity whose key field is still null.
        return entity == null ? null : (K) get(entity, pk);
    }

    @Override
    protected boolean hasKey(T entity) {
        return getKey(entity) != null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
