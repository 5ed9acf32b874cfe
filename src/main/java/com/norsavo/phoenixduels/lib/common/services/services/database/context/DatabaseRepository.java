/*
 * Builds a table mapper for one model class from its annotated fields and runs CRUD SQL against
 * the provider's connections. The constructor turns each annotated field into a Column, picks the
 * key, finds the no-argument constructor and creates or extends the table, so the provider must
 * already give connections when a repository is built. The column list stays fixed after that and
 * drives every statement: where() turns name/value pairs into conditions and collects the bound
 * values in placeholder order, and Column maps field types to SQL types and converts driver values
 * back into fields.
 */
package com.norsavo.phoenixduels.lib.common.services.services.database.context;

import com.norsavo.phoenixduels.lib.common.services.services.database.DatabaseProvider;
import com.norsavo.phoenixduels.lib.common.services.services.database.DatabaseType;
import com.norsavo.phoenixduels.lib.common.services.services.database.context.annotations.DatabaseField;
import com.norsavo.phoenixduels.lib.common.services.services.database.context.annotations.DatabaseTable;
import com.norsavo.phoenixduels.lib.common.services.services.database.context.annotations.MediumText;
import com.norsavo.phoenixduels.lib.common.services.services.database.context.annotations.keys.PrimaryKey;
import com.norsavo.phoenixduels.lib.common.services.services.database.context.annotations.keys.Unique;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.StringJoiner;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.RejectedExecutionException;
import java.util.function.Supplier;

/**
 * Stores the models of one class in the table its DatabaseTable annotation names. The table is
 * created from the DatabaseField fields when the repository is built, and columns added to the
 * model later are added to an existing table. The fetch methods and deleteBy block and run on the
 * caller's thread; the methods ending in Later run on the provider's executor. Values always go in
 * as parameters; column names are checked against the model's columns.
 */
public class DatabaseRepository<T extends ModelIdentifier> {

    /**
     * Supplies connections, the executor, the database type, the table name formatting and the
     * query timeout.
     */
    private final DatabaseProvider provider;
    private final String tableName;
    /**
     * Kept in getDeclaredFields order, which sets the column order of CREATE TABLE, INSERT and
     * UPDATE; filled only by the constructor.
     */
    private final List<Column> columns = new ArrayList<>();
    private final Column primaryKey;
    /**
     * Used by fetch to build one fresh model per row.
     */
    private final Constructor<T> constructor;

    public DatabaseRepository(DatabaseProvider provider, Class<T> modelClass) {
        this.provider = provider;
        DatabaseTable table = modelClass.getAnnotation(DatabaseTable.class);
        if (table == null)
            throw new IllegalArgumentException(modelClass.getName() + " has no DatabaseTable annotation");
        // The formatted name goes unquoted into every SQL string this class builds.
        this.tableName = provider.formatTableName(table.name());

        Column key = null;
        for (Field field : modelClass.getDeclaredFields()) {
            DatabaseField annotation = field.getAnnotation(DatabaseField.class);
            // Static fields are skipped even when annotated; the rest are made accessible so
            // private fields can be read and written by Column.get and Column.set.
            if (annotation == null || Modifier.isStatic(field.getModifiers()))
                continue;
            field.setAccessible(true);
            Column column = new Column(field, annotation);
            columns.add(column);
            // If several fields carry PrimaryKey, the last one in field order becomes the key.
            if (field.isAnnotationPresent(PrimaryKey.class))
                key = column;
        }
        // A key is required because update, delete and the ORDER BY of every fetch use it.
        if (key == null)
            throw new IllegalArgumentException(modelClass.getName() + " has no PrimaryKey column");
        this.primaryKey = key;
        try {
            this.constructor = modelClass.getDeclaredConstructor();
            this.constructor.setAccessible(true);
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException(modelClass.getName() + " has no no-argument constructor", e);
        }
        try {
            // Runs last because it needs the columns and table name; a SQL failure aborts
            // construction, so no repository exists for a table that could not be made.
            createTable();
        } catch (SQLException e) {
            throw new IllegalStateException("Could not create the table " + tableName, e);
        }
    }

    /**
     * The first row whose columns hold the given values.
     *
     * @param columnsAndValues column name, value, column name, value, ...
     * @return the row, or null when none matches
     */
    public T fetchNowBy(Object... columnsAndValues) {
        // The limit of 1 adds LIMIT 1 to the query, and rows are ordered by key, so "first" means
        // the match with the lowest key.
        List<T> rows = fetch(columnsAndValues, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * Every row whose columns hold the given values, in key order.
     *
     * @param columnsAndValues column name, value, column name, value, ...
     */
    public List<T> fetchAllNowBy(Object... columnsAndValues) {
        // A limit of -1 adds no LIMIT clause; with no pairs at all every row of the table is
        // returned.
        return fetch(columnsAndValues, -1);
    }

    /**
     * Inserts the model; on success the generated key is written into the model's key field.
     */
    private boolean insertNow(T model) {
        // Auto-increment columns are left out so the database fills them; this applies to any such
        // column, not just the key.
        List<Column> inserted = new ArrayList<>();
        for (Column column : columns)
            if (!column.autoIncrement)
                inserted.add(column);
        StringJoiner names = new StringJoiner(", ");
        StringJoiner marks = new StringJoiner(", ");
        for (Column column : inserted) {
            names.add(column.name);
            marks.add("?");
        }
        String sql = "INSERT INTO " + tableName + " (" + names + ") VALUES (" + marks + ")";
        try (Connection connection = provider.getConnection();
             PreparedStatement statement = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
            for (int i = 0; i < inserted.size(); i++)
                statement.setObject(i + 1, inserted.get(i).get(model));
            // A statement that affects no row reports false rather than throwing.
            if (statement.executeUpdate() == 0)
                return false;
            // The generated key is read only for an auto-increment key and goes through
            // Column.set, so a Long from the driver is narrowed to an int field.
            if (primaryKey.autoIncrement) {
                try (ResultSet keys = statement.getGeneratedKeys()) {
                    if (keys.next())
                        primaryKey.set(model, keys.getObject(1));
                }
            }
            return true;
        } catch (SQLException e) {
            throw new IllegalStateException("Could not insert into " + tableName + ": " + e.getMessage(), e);
        }
    }

    /**
     * Writes every column of the model to the row with the model's key.
     *
     * @return whether a row was changed
     */
    private boolean updateNow(T model) {
        try (Connection connection = provider.getConnection()) {
            return update(connection, model);
        } catch (SQLException e) {
            throw new IllegalStateException("Could not update " + tableName + ": " + e.getMessage(), e);
        }
    }

    /**
     * Deletes the row with the model's key.
     *
     * @return whether a row was deleted
     */
    private boolean deleteNow(T model) {
        String sql = "DELETE FROM " + tableName + " WHERE " + primaryKey.name + " = ?";
        try (Connection connection = provider.getConnection();
             PreparedStatement statement = connection.prepareStatement(sql)) {
            // The key is bound from the model's current field value; a model whose key was never
            // set matches nothing and returns false.
            statement.setObject(1, primaryKey.get(model));
            return statement.executeUpdate() > 0;
        } catch (SQLException e) {
            throw new IllegalStateException("Could not delete from " + tableName + ": " + e.getMessage(), e);
        }
    }

    /**
     * Deletes every row whose columns hold the given values.
     *
     * @param columnsAndValues column name, value, column name, value, ...
     * @return the number of rows deleted
     */
    public int deleteBy(Object... columnsAndValues) {
        List<Object> values = new ArrayList<>();
        // where() fills values in the same order as its ? marks. With no pairs it returns an empty
        // string, so the statement deletes every row.
        String sql = "DELETE FROM " + tableName + where(columnsAndValues, values);
        try (Connection connection = provider.getConnection();
             PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < values.size(); i++)
                statement.setObject(i + 1, values.get(i));
            return statement.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException("Could not delete from " + tableName + ": " + e.getMessage(), e);
        }
    }

    public CompletableFuture<Boolean> insertLater(T model) {
        // Runs insertNow on the executor; an IllegalStateException from it completes the future
        // exceptionally instead of reaching the caller.
        return later(() -> insertNow(model));
    }

    public CompletableFuture<Boolean> updateLater(T model) {
        return later(() -> updateNow(model));
    }

    public CompletableFuture<Boolean> deleteLater(T model) {
        return later(() -> deleteNow(model));
    }

    /**
     * Updates all the models in one transaction: either every row is written or none is.
     */
    public CompletableFuture<Void> updateAllLater(Collection<T> models) {
        // The collection is copied on the caller's thread, so later changes to it don't change
        // which models are written; the models' fields are still read when the work runs.
        List<T> copy = new ArrayList<>(models);
        return this.<Void>later(() -> {
            try (Connection connection = provider.getConnection()) {
                // The earlier auto-commit mode is saved and restored in finally, so the connection
                // is handed back in the mode it came in.
                boolean autoCommit = connection.getAutoCommit();
                connection.setAutoCommit(false);
                try {
                    for (T model : copy)
                        update(connection, model);
                    connection.commit();
                } catch (SQLException | RuntimeException e) {
                    // Any failure undoes the rows written so far; a SQLException is then wrapped
                    // by the outer catch, while a RuntimeException passes through unchanged.
                    connection.rollback();
                    throw e;
                } finally {
                    connection.setAutoCommit(autoCommit);
                }
            } catch (SQLException e) {
                throw new IllegalStateException("Could not update " + tableName + ": " + e.getMessage(), e);
            }
            return null;
        });
    }

    /**
     * Queues the work on the provider's executor; once the provider is closed the future fails
     * instead.
     */
    private <R> CompletableFuture<R> later(Supplier<R> work) {
        try {
            // supplyAsync hands the work to the executor at once, so a rejecting executor throws
            // here and the caller gets a failed future instead of an exception.
            return CompletableFuture.supplyAsync(work, provider.getExecutor());
        } catch (RejectedExecutionException e) {
            return CompletableFuture.failedFuture(new IllegalStateException("The database of " + tableName + " is closed", e));
        }
    }

    /**
     * Every column except the key goes into SET and the key is bound last for WHERE. With columns
     * Id, Name and Wins the SQL is "UPDATE t SET Name = ?, Wins = ? WHERE Id = ?", bound at
     * indexes 1 to 3.
     */
    private boolean update(Connection connection, T model) throws SQLException {
        List<Column> updated = new ArrayList<>();
        StringJoiner assignments = new StringJoiner(", ");
        for (Column column : columns) {
            if (column == primaryKey)
                continue;
            updated.add(column);
            assignments.add(column.name + " = ?");
        }
        String sql = "UPDATE " + tableName + " SET " + assignments + " WHERE " + primaryKey.name + " = ?";
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            int index = 1;
            for (Column column : updated)
                statement.setObject(index++, column.get(model));
            statement.setObject(index, primaryKey.get(model));
            return statement.executeUpdate() > 0;
        }
    }

    private List<T> fetch(Object[] columnsAndValues, int limit) {
        List<Object> values = new ArrayList<>();
        // For fetchNowBy("Name", "Bob") with key Id this builds "SELECT * FROM t WHERE Name = ?
        // ORDER BY Id LIMIT 1" and binds "Bob".
        String sql = "SELECT * FROM " + tableName + where(columnsAndValues, values)
                + " ORDER BY " + primaryKey.name + (limit > 0 ? " LIMIT " + limit : "");
        try (Connection connection = provider.getConnection();
             PreparedStatement statement = connection.prepareStatement(sql)) {
            // Only reads set a query timeout; the insert, update and delete statements use the
            // driver's default.
            statement.setQueryTimeout(provider.getQueryTimeoutSeconds());
            for (int i = 0; i < values.size(); i++)
                statement.setObject(i + 1, values.get(i));
            List<T> rows = new ArrayList<>();
            try (ResultSet result = statement.executeQuery()) {
                ResultSetMetaData meta = result.getMetaData();
                while (result.next()) {
                    // Fields with no matching result column keep whatever the no-argument
                    // constructor gave them.
                    T model = constructor.newInstance();
                    for (int i = 1; i <= meta.getColumnCount(); i++) {
                        // Result columns are matched by label ignoring case; columns the model
                        // doesn't declare are skipped rather than failing the read.
                        Column column = column(meta.getColumnLabel(i));
                        if (column != null)
                            column.set(model, result.getObject(i));
                    }
                    rows.add(model);
                }
            }
            return rows;
        } catch (SQLException | ReflectiveOperationException e) {
            throw new IllegalStateException("Could not read from " + tableName + ": " + e.getMessage(), e);
        }
    }

    private String where(Object[] columnsAndValues, List<Object> values) {
        // An odd count is rejected before any SQL is built, so a value is never taken as a column
        // name.
        if (columnsAndValues.length % 2 != 0)
            throw new IllegalArgumentException("Expected column and value pairs");
        StringJoiner conditions = new StringJoiner(" AND ", " WHERE ", "");
        // The " WHERE " prefix appears only once a condition is added; with no pairs the result is
        // empty and the statement applies to the whole table.
        conditions.setEmptyValue("");
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            // Only names found among the model's columns enter the SQL, and the model's own
            // spelling is used, so "wins" from a caller is written as Wins.
            Column column = column(String.valueOf(columnsAndValues[i]));
            if (column == null)
                throw new IllegalArgumentException("Unknown column " + columnsAndValues[i] + " in " + tableName);
            Object value = columnsAndValues[i + 1];
            // A null value becomes IS NULL with nothing bound, since "= NULL" would match no row.
            if (value == null) {
                conditions.add(column.name + " IS NULL");
            } else {
                conditions.add(column.name + " = ?");
                values.add(value);
            }
        }
        return conditions.toString();
    }

    /**
     * A linear, case-insensitive search over the model's columns; returns null for an unknown
     * name.
     */
    private Column column(String name) {
        for (Column column : columns)
            if (column.name.equalsIgnoreCase(name))
                return column;
        return null;
    }

    private void createTable() throws SQLException {
        StringJoiner definitions = new StringJoiner(", ");
        for (Column column : columns)
            definitions.add(column.name + " " + column.definition(provider.getType()));
        try (Connection connection = provider.getConnection();
             Statement statement = connection.createStatement()) {
            // IF NOT EXISTS leaves an existing table as it is, so changed types or constraints of
            // existing columns are not applied.
            statement.executeUpdate("CREATE TABLE IF NOT EXISTS " + tableName + " (" + definitions + ")");
            Set<String> existing = new HashSet<>();
            // The WHERE 1 = 0 query returns no rows, but its metadata still lists the table's
            // current column names.
            try (ResultSet result = statement.executeQuery("SELECT * FROM " + tableName + " WHERE 1 = 0")) {
                ResultSetMetaData meta = result.getMetaData();
                for (int i = 1; i <= meta.getColumnCount(); i++)
                    existing.add(meta.getColumnName(i).toLowerCase(Locale.ROOT));
            }
            // Columns added to the model after the table was made; a key column can't be added.
            for (Column column : columns) {
                if (existing.contains(column.name.toLowerCase(Locale.ROOT)) || column == primaryKey)
                    continue;
                // Unique columns are added with their bare type, so the UNIQUE constraint exists
                // only on tables created fresh.
                String definition = column.unique ? column.type(provider.getType()) : column.definition(provider.getType());
                statement.executeUpdate("ALTER TABLE " + tableName + " ADD COLUMN " + column.name + " " + definition);
            }
        }
    }

    /**
     * One DatabaseField field and its column.
     */
    private static final class Column {
        private final Field field;
        private final String name;
        private final boolean autoIncrement;
        private final boolean primaryKey;
        private final boolean unique;
        private final boolean mediumText;
        private final int size;

        private Column(Field field, DatabaseField annotation) {
            this.field = field;
            // For a field named elo the column is Elo; the rest of the name keeps its case.
            this.name = Character.toUpperCase(field.getName().charAt(0)) + field.getName().substring(1);
            this.autoIncrement = annotation.autoIncrement();
            this.primaryKey = field.isAnnotationPresent(PrimaryKey.class);
            this.unique = field.isAnnotationPresent(Unique.class);
            this.mediumText = field.isAnnotationPresent(MediumText.class);
            this.size = annotation.size();
        }

        private String definition(DatabaseType database) {
            boolean sqlite = database == DatabaseType.SQLITE;
            // SQLite auto-increments only an INTEGER PRIMARY KEY column, so the field's own type
            // is ignored there; MySQL and MariaDB keep the mapped type with AUTO_INCREMENT.
            if (primaryKey && autoIncrement)
                return sqlite ? "INTEGER PRIMARY KEY AUTOINCREMENT" : type(database) + " NOT NULL AUTO_INCREMENT PRIMARY KEY";
            // A non-incrementing column gets its type plus PRIMARY KEY and UNIQUE as its
            // annotations ask.
            return type(database) + (primaryKey ? " PRIMARY KEY" : "") + (unique ? " UNIQUE" : "");
        }

        private String type(DatabaseType database) {
            // On SQLite every type not listed as numeric or boolean is TEXT, whatever its size or
            // MediumText. Elsewhere MediumText wins over size, a size of Integer.MAX_VALUE gives
            // LONGTEXT, and otherwise the default size 255 gives VARCHAR(255).
            Class<?> type = field.getType();
            if (type == int.class || type == Integer.class || type == short.class || type == Short.class
                    || type == byte.class || type == Byte.class)
                return database == DatabaseType.SQLITE ? "INTEGER" : "INT";
            if (type == long.class || type == Long.class)
                return "BIGINT";
            if (type == double.class || type == Double.class || type == float.class || type == Float.class)
                return "DOUBLE";
            if (type == boolean.class || type == Boolean.class)
                return "BOOLEAN";
            if (database == DatabaseType.SQLITE)
                return "TEXT";
            if (mediumText)
                return "MEDIUMTEXT";
            if (size == Integer.MAX_VALUE)
                return "LONGTEXT";
            return "VARCHAR(" + size + ")";
        }

        private Object get(Object model) {
            try {
                return field.get(model);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        /**
         * Sets the field from a JDBC value, converting between the numeric and boolean forms the
         * drivers return.
         */
        private void set(Object model, Object value) {
            Class<?> type = field.getType();
            Object converted = value;
            // A null for a primitive field is skipped and the field keeps its value, since
            // Field.set rejects null for primitives with an IllegalArgumentException.
            if (value == null) {
                if (type.isPrimitive())
                    return;
            } else if (type == int.class || type == Integer.class) {
                // Whatever Number the driver returns is narrowed to the field's type, so a Long 7
                // becomes an int 7; a value that is not a Number throws ClassCastException.
                converted = ((Number) value).intValue();
            } else if (type == long.class || type == Long.class) {
                converted = ((Number) value).longValue();
            } else if (type == double.class || type == Double.class) {
                converted = ((Number) value).doubleValue();
            } else if (type == float.class || type == Float.class) {
                converted = ((Number) value).floatValue();
            } else if (type == short.class || type == Short.class) {
                converted = ((Number) value).shortValue();
            } else if (type == byte.class || type == Byte.class) {
                converted = ((Number) value).byteValue();
            } else if (type == boolean.class || type == Boolean.class) {
                // A boolean stored as a number comes back as that number; any non-zero value reads
                // as true, so 1 gives true and 0 gives false.
                converted = value instanceof Boolean ? value : ((Number) value).intValue() != 0;
            } else if (type == String.class) {
                // Any non-null value read into a String field is turned into text with toString;
                // fields of types not listed above get the driver's object as it is.
                converted = value.toString();
            }
            try {
                field.set(model, converted);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
