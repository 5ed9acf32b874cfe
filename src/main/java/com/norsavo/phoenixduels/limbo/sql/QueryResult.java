/*
 * Wraps one result row as a map from column name to value and returns typed values by casting,
 * with getInt also narrowing the BigDecimal and Long values that drivers may return for integer
 * columns.
 */
package com.norsavo.phoenixduels.limbo.sql;

import java.math.BigDecimal;
import java.util.Map;

import lombok.ToString;

@ToString
public class QueryResult {

    private final Map<String, Object> resultMap;

    public QueryResult(Map<String, Object> resultMap) {
        this.resultMap = resultMap;
    }

    public String getString(String columnName) {
        return getResultValue(columnName, String.class);
    }

    public boolean getBoolean(String columnName) {
        return getResultValue(columnName, Boolean.class);
    }

    public int getInt(String columnName) {
        Object value = resultMap.get(columnName);
        // Example: a BigDecimal 42 or a Long 42 both yield 42; intValue keeps only the low 32 bits
        // of a Long outside int range.
        if(value instanceof BigDecimal) return ((BigDecimal) value).intValue();
        if(value instanceof Long) return ((Long) value).intValue();
        return (int) resultMap.get(columnName);
    }

    public long getLong(String columnName) {
        return getResultValue(columnName, Long.class);
    }

    public double getDouble(String columnName) {
        return getResultValue(columnName, Double.class);
    }

    public Object getObject(String columnName) {
        return resultMap.get(columnName);
    }

    private <T> T getResultValue(String columnName, Class<T> type) {
        Object value = resultMap.get(columnName);
        // An absent or null column gives null; a value of another type throws ClassCastException.
        return value == null ? null : type.cast(value);
    }

}
