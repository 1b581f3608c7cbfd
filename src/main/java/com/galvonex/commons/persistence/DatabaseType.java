package com.galvonex.commons.persistence;

/**
 * Type of databases.
 *
 */
public enum DatabaseType {
    /**
     * Picks how StoredProcedureBuilder declares result-set out parameters. Any other value is
     * rejected there.
     */
    ORACLE, SQL_SERVER
}
