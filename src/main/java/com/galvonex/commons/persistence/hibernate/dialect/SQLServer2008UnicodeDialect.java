/*
 * Extends Hibernate's SQL Server 2008 dialect so that result columns reported as JDBC NVARCHAR are
 * read as Hibernate string values.
 */
package com.galvonex.commons.persistence.hibernate.dialect;

import java.sql.Types;

import org.hibernate.dialect.SQLServer2008Dialect;
import org.hibernate.type.StandardBasicTypes;

/**
 * Add unicode support to SQLServer2008Dialect.
 *
 */
public class SQLServer2008UnicodeDialect extends SQLServer2008Dialect {
    public SQLServer2008UnicodeDialect() {
        registerHibernateType(Types.NVARCHAR, StandardBasicTypes.STRING.getName());
    }
}
