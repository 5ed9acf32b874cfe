/*
 * Builds a SELECT statement from chained setters. Each setter stores one clause, and build joins
 * the set clauses in SQL clause order after resolving a table prefix from the plugin
 * configuration. stringify then fills the ? placeholders with literal values, in order.
 */
package com.norsavo.phoenixduels.limbo.sql;

import com.norsavo.phoenixduels.api.PhoenixDuelsAPI;
import com.norsavo.phoenixduels.sdk.api.utilities.Validate;

import java.sql.Timestamp;
import java.util.List;

public class SelectQueryBuilder extends AbstractQueryBuilder {
    /**
     * An empty list means all columns are selected.
     */
    private final List<String> columns;
    private String tableName;
    private String whereCondition = "";
    private String orderByClause;
    private String groupByClause;
    private String havingClause;
    /**
     * -1 means the clause is left out; any other value, including 0, is written into the query.
     */
    private int limitValue = -1;
    private int offsetValue = -1;

    public SelectQueryBuilder(List<String> columns) {
        this.columns = columns;
    }

    /**
     * The name may contain %prefix%, which is replaced at build time; the name must be set before
     * build, which reads it without a null check.
     */
    public SelectQueryBuilder from(String tableName) {
        this.tableName = tableName;
        return this;
    }

    /**
     * The condition is appended as written; its ? placeholders are filled later, by the caller or
     * by stringify.
     */
    public SelectQueryBuilder where(String condition) {
        this.whereCondition = condition;
        return this;
    }

    private void validateCondition(String condition) {
        String pattern = "(\\w+\\s*(=|<|>|<=|>=|<>|LIKE)\\s*\\?)((\\s*(AND|OR)\\s*\\w+\\s*(=|<|>|<=|>=|<>|LIKE)\\s*\\?)+)?";
        if (!condition.matches(pattern))
            throw new IllegalArgumentException("Invalid condition: " + condition);
    }

    public SelectQueryBuilder orderBy(String clause) {
        this.orderByClause = clause;
        return this;
    }

    public SelectQueryBuilder groupBy(String clause) {
        this.groupByClause = clause;
        return this;
    }

    public SelectQueryBuilder having(String clause) {
        this.havingClause = clause;
        return this;
    }

    public SelectQueryBuilder limit(int value) {
        this.limitValue = value;
        return this;
    }

    public SelectQueryBuilder offset(int value) {
        this.offsetValue = value;
        return this;
    }

    @Override
    public String build() {
        // The append order follows SQL grammar. Example: columns id and name, table users and
        // limit 10 build SELECT id, name FROM users LIMIT 10.
        StringBuilder query = new StringBuilder("SELECT ");
        appendColumns(query);
        query.append(" FROM ").append(getFormattedTableName());
        appendWhere(query);
        appendGroupBy(query);
        appendHaving(query);
        appendOrderBy(query);
        appendLimit(query);
        appendOffset(query);
        return query.toString();
    }

    private void appendColumns(StringBuilder query) {
        if (columns.isEmpty()) {
            query.append("*");
        } else {
            for (int i = 0; i < columns.size(); i++) {
                query.append(columns.get(i));
                if (i < columns.size() - 1) {
                    query.append(", ");
                }
            }
        }
    }

    private String getFormattedTableName() {
        String finalName = tableName;
        // The configuration is only read when the placeholder is present, so table names without
        // it need no prefix setting.
        if(finalName.contains("%prefix%")) {
            String tablePrefix = PhoenixDuelsAPI.getPluginInstance().getConfiguration().getDatabase().getTablePrefix();
            Validate.notNull(tablePrefix, "Table prefix is null");
            finalName = finalName.replace("%prefix%", tablePrefix);
        }

        // Strips underscores left at either end of the name, so _stats_ becomes stats; underscores
        // inside the name stay.
        finalName = finalName.replaceAll("^_+|_+$", "");

        return finalName;
    }

    private void appendWhere(StringBuilder query) {
        // The default empty condition adds no WHERE clause.
        if (whereCondition != null && !whereCondition.isEmpty()) {
            query.append(" WHERE ").append(whereCondition);
        }
    }

    private void appendGroupBy(StringBuilder query) {
        if (groupByClause != null) {
            query.append(" GROUP BY ").append(groupByClause);
        }
    }

    private void appendHaving(StringBuilder query) {
        if (havingClause != null) {
            query.append(" HAVING ").append(havingClause);
        }
    }

    private void appendOrderBy(StringBuilder query) {
        if (orderByClause != null) {
            query.append(" ORDER BY ").append(orderByClause);
        }
    }

    private void appendLimit(StringBuilder query) {
        if (limitValue != -1) {
            query.append(" LIMIT ").append(limitValue);
        }
    }

    private void appendOffset(StringBuilder query) {
        if (offsetValue != -1) {
            query.append(" OFFSET ").append(offsetValue);
        }
    }

    public String stringify(Object... values) {
        String query = build();
        for (Object value : values) {
            // Timestamps are written as epoch milliseconds instead of their date text.
            value = value instanceof Timestamp ? ((Timestamp) value).getTime() : value;
            // Each value replaces the first remaining ?, so values bind left to right and are
            // inserted as plain text with no quoting.
            query = query.replaceFirst("\\?", String.valueOf(value));
        }
        return query;
    }

    @Override
    public SelectQueryBuilder clone() {
        // The clone shares the same columns list with the original, so changes to that list show
        // in both.
        SelectQueryBuilder clone = new SelectQueryBuilder(columns);
        clone.tableName = tableName;
        clone.whereCondition = whereCondition;
        clone.orderByClause = orderByClause;
        clone.groupByClause = groupByClause;
        clone.havingClause = havingClause;
        clone.limitValue = limitValue;
        clone.offsetValue = offsetValue;
        return clone;
    }

}
