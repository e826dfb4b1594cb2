package com.lidroid.xutils.db.table;

import com.lidroid.xutils.DbUtils;

/**
 * Replacement for xUtils 2's Table (xUtils is not served by any registry). Only the table name
 * is used: one table per entity class, named after the class with '.' turned into '_'.
 */
public class Table {

    public final String tableName;

    private Table(Class<?> entityType) {
        tableName = entityType.getName().replace('.', '_');
    }

    public static Table get(DbUtils db, Class<?> entityType) {
        return new Table(entityType);
    }
}
