package com.lidroid.xutils.db.table;

import java.util.HashMap;

/**
 * Replacement for xUtils 2's DbModel (xUtils is not served by any registry): one result row of
 * DbUtils.findDbModelFirst, keyed by the column labels SQLite reports (e.g. "count(read)").
 */
public class DbModel {

    private final HashMap<String, String> values = new HashMap<String, String>();

    public void add(String columnName, String value) {
        values.put(columnName, value);
    }

    public int getInt(String columnName) {
        return Integer.parseInt(values.get(columnName));
    }
}
