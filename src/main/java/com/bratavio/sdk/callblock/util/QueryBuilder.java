package com.bratavio.sdk.callblock.util;

import android.database.DatabaseUtils;

/**
 * Builds SQL "IN" clauses from values.
 */
public final class QueryBuilder {

    private QueryBuilder() {
    }

    /**
     * @return the values as SQL string literals, escaped and separated by commas
     */
    public static String toQuotedList(String[] values) {
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                list.append(',');
            }
            list.append(DatabaseUtils.sqlEscapeString(values[i] == null ? "" : values[i]));
        }
        return list.toString();
    }

    /**
     * @return "column IN (list)"
     */
    public static String buildInClause(String column, String quotedList) {
        return column + " IN (" + quotedList + ")";
    }
}
