/*
 * Builds a Spring stored procedure call step by step: builder creates the procedure for a data
 * source and database type, in and out declare parameters in the order the call needs them, and
 * build compiles it. Values passed to in are kept in a map and installed as the procedure's
 * default execute parameters, so execute() needs no arguments. All declarations must come before
 * build, because a compiled Spring StoredProcedure rejects further declarations.
 */
package com.galvonex.commons.persistence.query;

import com.galvonex.commons.persistence.DatabaseType;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.sql.DataSource;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.SqlOutParameter;
import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.core.SqlReturnResultSet;

/**
 * Supports fluent building of stored procedure calls.
 *
 */
public class StoredProcedureBuilder {
    private StoredProcedureWithDefaultExecuteParameters procedure;
    private Map<String, Object> parameters = new HashMap<>();
    private DatabaseType database;

    public static StoredProcedureBuilder builder(DataSource dataSource, String name, DatabaseType database) {
        StoredProcedureBuilder builder = new StoredProcedureBuilder();
        builder.procedure = new StoredProcedureWithDefaultExecuteParameters(dataSource, name);
        // A null database type fails here rather than later in the result-set variant of out.
        builder.database = Objects.requireNonNull(database, "Parameter \"database\" must not be null.");
        return builder;
    }

    /**
     * Spring binds declared parameters in declaration order; a repeated name replaces the earlier
     * value kept in the map.
     */
    public StoredProcedureBuilder in(String name, int type, Object value) {
        procedure.declareParameter(new SqlParameter(name, type));
        parameters.put(name, value);
        return this;
    }

    public StoredProcedureBuilder out(String name, int type) {
        procedure.declareParameter(new SqlOutParameter(name, type));
        return this;
    }

    /**
     * Declares a parameter whose rows become instances of clazz: SQL Server returns them as a
     * result set, Oracle through a cursor out parameter.
     */
    public <T> StoredProcedureBuilder out(String name, Class<T> clazz) {
        if (DatabaseType.SQL_SERVER == database) {
            procedure.declareParameter(new SqlReturnResultSet(name, new BeanPropertyRowMapper<>(clazz)));
        } else if (DatabaseType.ORACLE == database) {
            // -10 is the Oracle JDBC cursor type
            procedure
                .declareParameter(new SqlOutParameter(name, -10, new BeanPropertyRowMapper<>(clazz)));
        } else {
            throw new UnsupportedOperationException("Unsupported database type: " + database);
        }
        return this;
    }

    public StoredProcedureWithDefaultExecuteParameters build() {
        procedure.compile();
        // The defaults are set after compiling and copied into the procedure, so the builder's own
        // map is no longer read by it.
        procedure.setDefaultExecuteParameters(parameters);
        return procedure;
    }
}
