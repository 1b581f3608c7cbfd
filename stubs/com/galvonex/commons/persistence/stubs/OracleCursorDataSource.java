/*
 * Only connections from the no-argument getConnection are proxied to turn out parameter type -10
 * into REF_CURSOR; getConnection with a user and password is not wrapped.
 */
package com.galvonex.commons.persistence.stubs;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.DelegatingDataSource;

/**
 * Test stand-in for Oracle's JDBC driver: a DataSource over PostgreSQL that registers out parameters
 * of Oracle's cursor type code -10 as {@code java.sql.Types.REF_CURSOR} and hands everything else
 * through unchanged.
 */
public class OracleCursorDataSource extends DelegatingDataSource {
    private static final int ORACLE_CURSOR = -10;

    public OracleCursorDataSource(DataSource dataSource) {
        super(dataSource);
    }

    @Override
    public Connection getConnection() throws SQLException {
        return wrap(super.getConnection(), Connection.class);
    }

    private static <T> T wrap(T target, Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            if (method.getName().equals("registerOutParameter") && args[1].equals(ORACLE_CURSOR)) {
                args[1] = Types.REF_CURSOR;
            }
            try {
                Object result = method.invoke(target, args);
                return method.getName().equals("prepareCall") ? wrap((CallableStatement) result, CallableStatement.class) : result;
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }));
    }
}
