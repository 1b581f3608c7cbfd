/*
 * Checks that the Oracle Unicode dialect and both SQL Server Unicode dialects report the Hibernate
 * type "string" for JDBC NVARCHAR.
 */
package com.galvonex.commons.persistence.hibernate.dialect;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Types;
import java.util.List;

import org.hibernate.dialect.Dialect;
import org.junit.jupiter.api.Test;

class UnicodeDialectsTest {
    @Test
    void mapNvarcharToString() {
        for (Dialect dialect : List.of(new Oracle10gUnicodeDialect(), new SQLServer2008UnicodeDialect(),
            new SQLServer2012UnicodeDialect())) {
            // The dialect's toString becomes the failure message, naming which of the three
            // failed.
            assertEquals("string", dialect.getHibernateTypeName(Types.NVARCHAR), dialect.toString());
        }
    }
}
