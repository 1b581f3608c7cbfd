/*
 * Extends Spring's StoredProcedure with a map of default input values that every execute call
 * merges with the caller's values before running the procedure. The builder sets the defaults
 * after compiling, and execute() with no arguments then runs on them alone.
 */
package com.galvonex.commons.persistence.query;

import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.object.StoredProcedure;

/**
 * A subclass of {@code org.springframework.jdbc.object.StoredProcedure} which stores parameters when
 * declaring and uses them as default parameters when executing.
 *
 */
public class StoredProcedureWithDefaultExecuteParameters extends StoredProcedure {
    private Map<String, Object> parameters;

    protected StoredProcedureWithDefaultExecuteParameters() {
    }

    public StoredProcedureWithDefaultExecuteParameters(DataSource ds, String name) {
        super(ds, name);
    }

    public StoredProcedureWithDefaultExecuteParameters(JdbcTemplate jdbcTemplate, String name) {
        super(jdbcTemplate, name);
    }

    public Map<String, Object> getDefaultExecuteParameters() {
        return parameters;
    }

    public void setDefaultExecuteParameters(Map<String, ?> parameters) {
        // Copies the map so later changes by the caller leave the defaults untouched; a null
        // argument throws NullPointerException.
        this.parameters = new HashMap<>(parameters);
    }

    public Map<String, Object> execute() {
        // The cast picks the Map overload, since a bare null would match several inherited execute
        // signatures.
        return execute((Map<String, ?>) null);
    }

    @Override
    public Map<String, Object> execute(Map<String, ?> inParams) {
        // Caller values go in after the defaults and win on equal keys: defaults {id=1, lang=en}
        // with {lang=fr} run as {id=1, lang=fr}; either map may be null.
        Map<String, Object> param = new HashMap<>();
        if (getDefaultExecuteParameters() != null) {
            param.putAll(getDefaultExecuteParameters());
        }
        if (inParams != null) {
            param.putAll(inParams);
        }
        return super.execute(param);
    }
}
