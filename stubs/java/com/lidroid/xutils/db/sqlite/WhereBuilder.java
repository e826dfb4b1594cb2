package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for xUtils 2's WhereBuilder (xUtils is not served by any registry). Conditions are
 * joined flat in call order, with no brackets, so SQL binds AND before OR. Values go in as
 * parameters; a null value compared with "=" becomes IS NULL.
 */
public class WhereBuilder {

    final StringBuilder sql = new StringBuilder();
    final List<String> args = new ArrayList<String>();

    private WhereBuilder() {
    }

    public static WhereBuilder b(String columnName, String op, Object value) {
        return new WhereBuilder().append(null, columnName, op, value);
    }

    public WhereBuilder and(String columnName, String op, Object value) {
        return append("AND", columnName, op, value);
    }

    public WhereBuilder or(String columnName, String op, Object value) {
        return append("OR", columnName, op, value);
    }

    private WhereBuilder append(String join, String columnName, String op, Object value) {
        if (join != null) {
            sql.append(' ').append(join).append(' ');
        }
        sql.append(columnName);
        if (value == null) {
            sql.append("=".equals(op) ? " IS NULL" : " IS NOT NULL");
        } else {
            sql.append(' ').append(op).append(" ?");
            args.add(String.valueOf(value));
        }
        return this;
    }
}
