/*
 * Creates PostgreSQL functions before each test, using create or replace so that repeating them
 * does not fail. It then calls the functions through procedures built by StoredProcedureBuilder
 * and reads named out values from the returned map.
 */
package com.galvonex.commons.persistence.query;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.galvonex.commons.persistence.DatabaseType;
import com.galvonex.commons.persistence.TestConfig;
import com.galvonex.commons.persistence.User;
import com.galvonex.commons.persistence.stubs.OracleCursorDataSource;

import java.sql.Types;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * PostgreSQL functions stand in for the procedures: one returning a table for SQL Server's result
 * set, one with an OUT refcursor for Oracle's cursor.
 */
@SpringJUnitConfig(TestConfig.class)
class StoredProcedureBuilderTest {
    @Autowired
    private DataSource dataSource;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @BeforeEach
    void createProcedures() {
        // list_users yields the rows (g, prefix || g) for g from 1 to total; for example, prefix
        // "u" and total 2 give (1, u1) and (2, u2).
        jdbcTemplate.execute("create or replace function list_users(prefix varchar, total int) returns table(id int, name varchar)"
            + " as $$ select g, prefix || g from generate_series(1, total) g $$ language sql");
        // twice hands back amount * 2 through its OUT parameter result.
        jdbcTemplate.execute("create or replace function twice(amount int, out result int) as $$ select amount * 2 $$ language sql");
        // open_users returns an open refcursor over the rows u1 to u<total>, not the rows
        // themselves.
        jdbcTemplate.execute("create or replace function open_users(total int, out users refcursor) as $$"
            + " begin open users for select g as id, 'u' || g as name from generate_series(1, total) g; end $$ language plpgsql");
    }

    /**
     * Reads the "users" out value as a list of User and keeps the names in row order.
     */
    @SuppressWarnings("unchecked")
    private static List<String> names(Map<String, Object> result) {
        return ((List<User>) result.get("users")).stream().map(User::getName).collect(Collectors.toList());
    }

    @Test
    void sqlServerResultSetUsesInValuesAsDefaultsAndOutValue() {
        // The values given to in become defaults that execute uses for any parameter a call leaves
        // out.
        StoredProcedureWithDefaultExecuteParameters procedure = StoredProcedureBuilder
            .builder(dataSource, "list_users", DatabaseType.SQL_SERVER).in("prefix", Types.VARCHAR, "u")
            .in("total", Types.INTEGER, 2).out("users", User.class).build();
        // With no arguments, prefix "u" and total 2 give u1 and u2.
        assertEquals(List.of("u1", "u2"), names(procedure.execute()));
        // Only total is overridden, so prefix keeps its default "u" and three rows come back.
        assertEquals(List.of("u1", "u2", "u3"), names(procedure.execute(Map.of("total", 3))));
        // A scalar out parameter registered as Types.INTEGER: twice(21) comes back under "result"
        // as 42.
        assertEquals(42, StoredProcedureBuilder.builder(dataSource, "twice", DatabaseType.SQL_SERVER)
            .in("amount", Types.INTEGER, 21).out("result", Types.INTEGER).build().execute().get("result"));
    }

    @Test
    void oracleCursorRowsMapToBeans() {
        // Wrapping the DataSource lets the Oracle cursor out parameter be registered in a form
        // PostgreSQL accepts.
        DataSource oracle = new OracleCursorDataSource(dataSource);
        StoredProcedureWithDefaultExecuteParameters procedure = StoredProcedureBuilder
            .builder(oracle, "open_users", DatabaseType.ORACLE).in("total", Types.INTEGER, 2).out("users", User.class).build();
        // A refcursor can only be read inside the transaction that opened it.
        assertEquals(List.of("u1", "u2"), names(new TransactionTemplate(new DataSourceTransactionManager(oracle))
            .execute(status -> procedure.execute())));
    }

    @Test
    void builderRequiresDatabaseType() {
        // A null database type is expected to fail at once in builder, with exactly this message.
        NullPointerException e = assertThrows(NullPointerException.class,
            () -> StoredProcedureBuilder.builder(dataSource, "list_users", null));
        assertEquals("Parameter \"database\" must not be null.", e.getMessage());
    }
}
