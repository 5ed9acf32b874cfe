/*
 * Holds a fixed SQL string that build returns unchanged; clone copies only that string.
 */
package com.norsavo.phoenixduels.limbo.sql;

public class RawQueryBuilder extends AbstractQueryBuilder {

    private final String query;

    public RawQueryBuilder(String query) {
        this.query = query;
    }

    @Override
    public String build() {
        return query;
    }

    @Override
    public RawQueryBuilder clone() {
        return new RawQueryBuilder(query);
    }

}
