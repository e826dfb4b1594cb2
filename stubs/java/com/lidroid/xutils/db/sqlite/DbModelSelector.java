package com.lidroid.xutils.db.sqlite;

/**
 * Replacement for xUtils 2's DbModelSelector (xUtils is not served by any registry): a Selector
 * that reads the given column expressions (e.g. "count(read)") instead of whole entities.
 */
public class DbModelSelector {

    private final Selector selector;
    private final String[] columnExpressions;

    DbModelSelector(Selector selector, String[] columnExpressions) {
        this.selector = selector;
        this.columnExpressions = columnExpressions;
    }

    public Selector getSelector() {
        return selector;
    }

    public String getColumns() {
        StringBuilder columns = new StringBuilder();
        for (int i = 0; i < columnExpressions.length; i++) {
            columns.append(i == 0 ? "" : ", ").append(columnExpressions[i]);
        }
        return columns.toString();
    }
}
