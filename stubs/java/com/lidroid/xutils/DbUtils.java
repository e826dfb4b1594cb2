/*
 * Maps entity classes to SQLite tables by reflection over their plain fields, rebuilding the
 * CREATE TABLE from those fields on every insert. Unlike xUtils 2, it reads none of the xUtils
 * column annotations such as @Id, @Column or @Transient.
 */
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.sqlite.DbModelSelector;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.db.table.Table;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Replacement for xUtils 2's DbUtils (xUtils is not served by any registry), over
 * android.database.sqlite, with only the members the app calls.
 * <p>
 * One table per entity class (Table.get(..).tableName), created on the first save. Its columns
 * are the entity's non-static, non-transient String/int/long/boolean fields, its superclasses'
 * included, named as the fields; the field "id" is the INTEGER PRIMARY KEY AUTOINCREMENT key,
 * left out of inserts and never written back by save. An id of 0 means "not stored yet": update
 * and delete refuse it. delete(null) does nothing. On a table that does not exist, finds give
 * null, counts 0, and update/delete/drop do nothing. Values go in as parameters. Every method is
 * synchronized, as the IM thread and the UI share one instance.
 */
public class DbUtils {

    private static final HashMap<String, DbUtils> daoMap = new HashMap<String, DbUtils>();

    private final SQLiteDatabase database;

    private DbUtils(DaoConfig config) {
        database = config.context.openOrCreateDatabase(config.dbName, Context.MODE_PRIVATE, null);
    }

    /**
     * One instance per database file. An existing file of another version than the configured one
     * gets onUpgrade(this, old, new) before its version is set; a new file only gets the version.
     */
    public static synchronized DbUtils create(DaoConfig config) {
        String path = config.context.getDatabasePath(config.dbName).getAbsolutePath();
        DbUtils dao = daoMap.get(path);
        if (dao == null || !dao.database.isOpen()) {
            dao = new DbUtils(config);
            daoMap.put(path, dao);
        }
        // When there is no upgrade listener, an existing file of another version keeps its tables
        // here. xUtils 2 instead drops every table of the database in that case before setting the
        // version.
        int oldVersion = dao.database.getVersion();
        if (oldVersion != config.dbVersion) {
            if (oldVersion != 0 && config.dbUpgradeListener != null) {
                config.dbUpgradeListener.onUpgrade(dao, oldVersion, config.dbVersion);
            }
            dao.database.setVersion(config.dbVersion);
        }
        return dao;
    }

    public synchronized void save(Object entity) throws DbException {
        insert(entity);
    }

    public synchronized void saveAll(List<?> entities) throws DbException {
        if (entities == null) {
            return;
        }
        for (Object entity : entities) {
            insert(entity);
        }
    }

    /** Saves each entity and writes its new id into it. */
    public synchronized void saveBindingIdAll(List<?> entities) throws DbException {
        if (entities == null) {
            return;
        }
        for (Object entity : entities) {
            long id = insert(entity);
            setValue(entity, idField(entity.getClass()), id);
        }
    }

    /** Writes the named columns (all when none are named; unknown names are skipped) by id. */
    public synchronized void update(Object entity, String... updateColumnNames) throws DbException {
        String table = tableOf(entity.getClass());
        if (!tableExists(table)) {
            return;
        }
        Map<String, Field> columns = columns(entity.getClass());
        ContentValues values = new ContentValues();
        if (updateColumnNames == null || updateColumnNames.length == 0) {
            updateColumnNames = columns.keySet().toArray(new String[0]);
        }
        for (String name : updateColumnNames) {
            Field field = columns.get(name);
            if (field != null && !"id".equals(name)) {
                put(values, name, getValue(entity, field));
            }
        }
        if (values.size() == 0) {
            return;
        }
        try {
            database.update(table, values, "id = ?", new String[]{idOf(entity)});
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    public synchronized void updateAll(List<?> entities, String... updateColumnNames) throws DbException {
        for (Object entity : entities) {
            update(entity, updateColumnNames);
        }
    }

    public synchronized void delete(Object entity) throws DbException {
        if (entity == null) {
            return;
        }
        String table = tableOf(entity.getClass());
        if (!tableExists(table)) {
            return;
        }
        try {
            database.delete(table, "id = ?", new String[]{idOf(entity)});
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    public synchronized void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
        Selector selector = Selector.from(entityType).where(whereBuilder);
        String table = tableOf(entityType);
        if (tableExists(table)) {
            execNonQuery("DELETE FROM " + table + selector.getWhereSql(), selector.getWhereArgs());
        }
    }

    public synchronized void deleteAll(Class<?> entityType) throws DbException {
        String table = tableOf(entityType);
        if (tableExists(table)) {
            execNonQuery("DELETE FROM " + table, new String[0]);
        }
    }

    public synchronized void dropTable(Class<?> entityType) throws DbException {
        execNonQuery("DROP TABLE IF EXISTS " + tableOf(entityType), new String[0]);
    }

    public synchronized void execNonQuery(String sql) throws DbException {
        execNonQuery(sql, new String[0]);
    }

    public synchronized <T> T findFirst(Selector selector) throws DbException {
        List<T> list = find(selector, 1);
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    public synchronized <T> List<T> findAll(Selector selector) throws DbException {
        return find(selector, 0);
    }

    public synchronized DbModel findDbModelFirst(DbModelSelector dbModelSelector) throws DbException {
        Selector selector = dbModelSelector.getSelector();
        String table = tableOf(selector.getEntityType());
        if (!tableExists(table)) {
            return null;
        }
        Cursor cursor = query(selector.toSql(table, dbModelSelector.getColumns(), 1), selector.getWhereArgs());
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            DbModel model = new DbModel();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                model.add(cursor.getColumnName(i), cursor.getString(i));
            }
            return model;
        } finally {
            cursor.close();
        }
    }

    public synchronized long count(Selector selector) throws DbException {
        String table = tableOf(selector.getEntityType());
        if (!tableExists(table)) {
            return 0;
        }
        Cursor cursor = query("SELECT COUNT(*) FROM " + table + selector.getWhereSql(), selector.getWhereArgs());
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    public synchronized long count(Class<?> entityType) throws DbException {
        return count(Selector.from(entityType));
    }

    private <T> List<T> find(Selector selector, int limit) throws DbException {
        Class<?> type = selector.getEntityType();
        String table = tableOf(type);
        if (!tableExists(table)) {
            return null;
        }
        Map<String, Field> columns = columns(type);
        Cursor cursor = query(selector.toSql(table, "*", limit), selector.getWhereArgs());
        List<T> result = new ArrayList<T>();
        try {
            while (cursor.moveToNext()) {
                @SuppressWarnings("unchecked")
                T entity = (T) type.getDeclaredConstructor().newInstance();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    Field field = columns.get(cursor.getColumnName(i));
                    if (field == null || cursor.isNull(i)) {
                        continue;
                    }
                    Class<?> t = field.getType();
                    if (t == String.class) {
                        field.set(entity, cursor.getString(i));
                    } else if (t == int.class) {
                        field.setInt(entity, cursor.getInt(i));
                    } else if (t == long.class) {
                        field.setLong(entity, cursor.getLong(i));
                    } else {
                        field.setBoolean(entity, cursor.getInt(i) == 1);
                    }
                }
                result.add(entity);
            }
        } catch (ReflectiveOperationException e) {
            throw new DbException(e);
        } finally {
            cursor.close();
        }
        return result;
    }

    private long insert(Object entity) throws DbException {
        Class<?> type = entity.getClass();
        String table = tableOf(type);
        Map<String, Field> columns = columns(type);
        StringBuilder create = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table).append(" (");
        ContentValues values = new ContentValues();
        boolean first = true;
        for (Map.Entry<String, Field> column : columns.entrySet()) {
            String name = column.getKey();
            Class<?> t = column.getValue().getType();
            create.append(first ? "" : ", ").append(name);
            first = false;
            if ("id".equals(name)) {
                create.append(" INTEGER PRIMARY KEY AUTOINCREMENT");
                continue;
            }
            create.append(t == String.class ? " TEXT" : " INTEGER");
            put(values, name, getValue(entity, column.getValue()));
        }
        create.append(")");
        try {
            database.execSQL(create.toString());
            return database.insertOrThrow(table, null, values);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    private void execNonQuery(String sql, String[] args) throws DbException {
        try {
            database.execSQL(sql, args);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    private Cursor query(String sql, String[] args) throws DbException {
        try {
            return database.rawQuery(sql, args);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    private boolean tableExists(String table) throws DbException {
        Cursor cursor = query("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{table});
        try {
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }

    private static String tableOf(Class<?> type) {
        return Table.get(null, type).tableName;
    }

    /** The storable fields by column name; a subclass field hides a superclass one of its name. */
    private static Map<String, Field> columns(Class<?> type) {
        Map<String, Field> columns = new LinkedHashMap<String, Field>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                Class<?> t = field.getType();
                // Fields of other types, such as double, float or Date, are silently left out
                // here, while xUtils 2 stores them through its column converters.
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || columns.containsKey(field.getName())
                        || !(t == String.class || t == int.class || t == long.class || t == boolean.class)) {
                    continue;
                }
                field.setAccessible(true);
                columns.put(field.getName(), field);
            }
        }
        return columns;
    }

    private static Field idField(Class<?> type) throws DbException {
        // Only a field named exactly id counts as the key; xUtils 2 also accepts _id or a field
        // marked @Id.
        Field id = columns(type).get("id");
        if (id == null) {
            throw new DbException("no id field in " + type.getName());
        }
        return id;
    }

    private static String idOf(Object entity) throws DbException {
        Object id = getValue(entity, idField(entity.getClass()));
        if (((Number) id).longValue() == 0) {
            throw new DbException("this entity[" + entity.getClass().getName() + "]'s id value is null");
        }
        return String.valueOf(id);
    }

    private static Object getValue(Object entity, Field field) throws DbException {
        try {
            return field.get(entity);
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    private static void setValue(Object entity, Field field, long value) throws DbException {
        try {
            if (field.getType() == int.class) {
                field.setInt(entity, (int) value);
            } else {
                field.setLong(entity, value);
            }
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    private static void put(ContentValues values, String name, Object value) {
        if (value == null) {
            values.putNull(name);
        } else if (value instanceof String) {
            values.put(name, (String) value);
        } else if (value instanceof Boolean) {
            values.put(name, (Boolean) value ? 1 : 0);
        } else {
            values.put(name, ((Number) value).longValue());
        }
    }

    /** The database settings DaoHelper fills in. */
    public static class DaoConfig {
        private final Context context;
        private String dbName = "xUtils.db";
        private int dbVersion = 1;
        private DbUpgradeListener dbUpgradeListener;

        public DaoConfig(Context context) {
            this.context = context;
        }

        public void setDbName(String dbName) {
            this.dbName = dbName;
        }

        public void setDbVersion(int dbVersion) {
            this.dbVersion = dbVersion;
        }

        public void setDbUpgradeListener(DbUpgradeListener dbUpgradeListener) {
            this.dbUpgradeListener = dbUpgradeListener;
        }
    }

    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }
}
