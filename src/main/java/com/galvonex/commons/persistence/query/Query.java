/*
 * Pairs an SQL string with named parameter values held in a HashMap of its own.
 */
package com.galvonex.commons.persistence.query;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A native SQL string with its named parameters.
 *
 */
public class Query {
    private final String string;
    private final Map<String, Object> parameters;

    public Query(String string) {
        this(string, Collections.emptyMap());
    }

    public Query(String string, Map<String, ?> parameters) {
        this.string = string;
        // The copy ignores later changes to the caller's map, but changes made through
        // getParameters do reach it, even after the one-argument constructor.
        this.parameters = new HashMap<>(parameters);
    }

    public String getString() {
        return string;
    }

    public Map<String, Object> getParameters() {
        return parameters;
    }
}
