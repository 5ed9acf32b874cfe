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
 * A query whose text {@link #build()} makes; {@link #execute} runs it with the values bound to its
 * "?" parameters in order.
 */
public abstract class AbstractQueryBuilder implements Cloneable {

    public abstract String build();

    @Override
    public abstract AbstractQueryBuilder clone();

    /** Runs the query on a connection of the provider's pool; one result per row, by column label. */
    public List<QueryResult> execute(DatabaseProvider provider, Object... values) throws SQLException {
        // Both resources close on every path, so the connection goes back to the pool even when
        // the query throws.
        try (Connection connection = provider.getDataSource().getConnection();
             PreparedStatement statement = connection.prepareStatement(build())) {
            for (int index = 0; index < values.length; index++) {
                // JDBC parameters count from 1, so values[0] binds the first "?".
                statement.setObject(index + 1, values[index]);
            }
            List<QueryResult> results = new ArrayList<>();
            try (ResultSet resultSet = statement.executeQuery()) {
                ResultSetMetaData metaData = resultSet.getMetaData();
                // Rows are copied out while the result set is open, because it cannot be read once
                // closed.
                while (resultSet.next()) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    for (int column = 1; column <= metaData.getColumnCount(); column++) {
                        // Labels honour AS aliases. When two columns share a label, only the later
                        // value is kept.
                        row.put(metaData.getColumnLabel(column), resultSet.getObject(column));
                    }
                    results.add(new QueryResult(row));
                }
            }
            return results;
        }
    }
}
