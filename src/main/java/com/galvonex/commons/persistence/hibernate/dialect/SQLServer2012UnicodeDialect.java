/*
 * Extends Hibernate's SQL Server 2012 dialect so that result columns reported as JDBC NVARCHAR are
 * read as Hibernate string values.
 */
package com.galvonex.commons.persistence.hibernate.dialect;

import java.sql.Types;

import org.hibernate.dialect.SQLServer2012Dialect;
import org.hibernate.type.StandardBasicTypes;

/**
 * Add unicode support to SQLServer2012Dialect.
 *
 */
public class SQLServer2012UnicodeDialect extends SQLServer2012Dialect {
    public SQLServer2012UnicodeDialect() {
        registerHibernateType(Types.NVARCHAR, StandardBasicTypes.STRING.getName());
    }
}
