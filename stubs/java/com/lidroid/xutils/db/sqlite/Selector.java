package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for xUtils 2's Selector (xUtils is not served by any registry): a query on the
 * table of one entity class. where(...) replaces any earlier condition; and/or append to it.
 * An offset only applies together with a limit.
 */
public class Selector {

    final Class<?> entityType;
    WhereBuilder whereBuilder;
    private final List<String> orderBy = new ArrayList<String>();
    private int limit = 0;
    private int offset = 0;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    public Selector where(WhereBuilder whereBuilder) {
        this.whereBuilder = whereBuilder;
        return this;
    }

    public Selector where(String columnName, String op, Object value) {
        this.whereBuilder = WhereBuilder.b(columnName, op, value);
        return this;
    }

    public Selector and(String columnName, String op, Object value) {
        whereBuilder.and(columnName, op, value);
        return this;
    }

    public Selector or(String columnName, String op, Object value) {
        whereBuilder.or(columnName, op, value);
        return this;
    }

    public Selector orderBy(String columnName) {
        return orderBy(columnName, false);
    }

    public Selector orderBy(String columnName, boolean desc) {
        orderBy.add(columnName + (desc ? " DESC" : " ASC"));
        return this;
    }

    public Selector limit(int limit) {
        this.limit = limit;
        return this;
    }

    public Selector offset(int offset) {
        this.offset = offset;
        return this;
    }

    public DbModelSelector select(String... columnExpressions) {
        return new DbModelSelector(this, columnExpressions);
    }

    /** The WHERE part with a leading " WHERE ", or "" when there is no condition. */
    public String getWhereSql() {
        return whereBuilder == null ? "" : " WHERE " + whereBuilder.sql;
    }

    public String[] getWhereArgs() {
        return whereBuilder == null ? new String[0] : whereBuilder.args.toArray(new String[0]);
    }

    /** SELECT of the given columns with this selector's where, order and limit/offset. */
    public String toSql(String tableName, String columns, int limitOverride) {
        StringBuilder sql = new StringBuilder("SELECT ").append(columns).append(" FROM ").append(tableName)
                .append(getWhereSql());
        if (!orderBy.isEmpty()) {
            sql.append(" ORDER BY ");
            for (int i = 0; i < orderBy.size(); i++) {
                sql.append(i == 0 ? "" : ", ").append(orderBy.get(i));
            }
        }
        int lim = limitOverride > 0 ? limitOverride : limit;
        if (lim > 0) {
            sql.append(" LIMIT ").append(lim).append(" OFFSET ").append(offset);
        }
        return sql.toString();
    }

    @Override
    public String toString() {
        return toSql(entityType.getName().replace('.', '_'), "*", 0) + " " + (whereBuilder == null ? "" : whereBuilder.args);
    }
}
