package com.norsavo.phoenixduels.limbo.sql;

import com.norsavo.phoenixduels.lib.common.services.services.database.DatabaseProvider;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A query that builds its SQL text and runs it with values bound to its ? placeholders in order.
 */
public abstract class AbstractQueryBuilder {

    public abstract String build();

    @Override
    public abstract AbstractQueryBuilder clone();

    /**
     * Runs the query on a connection of the provider.
     *
     * @param values the values of the ? placeholders, left to right
     * @return one result per row, keyed by column label
     */
    public List<QueryResult> execute(DatabaseProvider provider, Object... values) throws SQLException {
        try (Connection connection = provider.getConnection();
             PreparedStatement statement = connection.prepareStatement(build())) {
            statement.setQueryTimeout(provider.getQueryTimeoutSeconds());
            for (int i = 0; i < values.length; i++)
                statement.setObject(i + 1, values[i]);
            List<QueryResult> results = new ArrayList<>();
            try (ResultSet resultSet = statement.executeQuery()) {
                ResultSetMetaData meta = resultSet.getMetaData();
                while (resultSet.next()) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    for (int i = 1; i <= meta.getColumnCount(); i++)
                        row.put(meta.getColumnLabel(i), resultSet.getObject(i));
                    results.add(new QueryResult(row));
                }
            }
            return results;
        }
    }
}
