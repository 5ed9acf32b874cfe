package com.norsavo.phoenixduels.limbo.sql;

import java.util.ArrayList;
import java.util.List;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * The QueryBuilder class is responsible for building SQL queries.
 */
@NoArgsConstructor(access = AccessLevel.PUBLIC)
public class QueryBuilder {

    /**
     * Returns a raw query builder with the specified raw query.
     *
     * @param rawQuery The raw query to use.
     * @return A raw query builder with the specified raw query.
     */
    public AbstractQueryBuilder raw(String rawQuery) {
        return new RawQueryBuilder(rawQuery);
    }

    /**
     * Returns a select query builder with the specified columns.
     *
     * @param options The columns to select. If no columns are specified, all columns will be selected.
     * @return A select query builder with the specified columns.
     */
    public SelectQueryBuilder select(String... options) {
        List<String> columns = new ArrayList<>();
        // Null entries are skipped. A "*" anywhere discards all columns, including earlier ones,
        // and the build then selects *.
        if(options.length > 0) {
            for(String option : options) {
                if(option == null) continue;
                if(option.equals("*")) {
                    columns.clear();
                    break;
                }
                columns.add(option);
            }
        }
        return new SelectQueryBuilder(columns);
    }
}
