/*
 * Extends Hibernate's Oracle 10g dialect so that result columns reported as JDBC NVARCHAR are read
 * as Hibernate string values.
 */
package com.galvonex.commons.persistence.hibernate.dialect;

import java.sql.Types;

import org.hibernate.dialect.Oracle10gDialect;
import org.hibernate.type.StandardBasicTypes;

/**
 * Add unicode support to Oracle10gDialect.
 *
 */
public class Oracle10gUnicodeDialect extends Oracle10gDialect {
    public Oracle10gUnicodeDialect() {
        registerHibernateType(Types.NVARCHAR, StandardBasicTypes.STRING.getName());
    }
}
