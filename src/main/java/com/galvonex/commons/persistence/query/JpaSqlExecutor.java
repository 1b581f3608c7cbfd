/*
 * Runs native SQL through a JPA EntityManager and returns one page of rows mapped to a given
 * class. The two string overloads wrap the SQL, and optionally its named parameters, in a Query
 * and delegate to the Query overload, which does all the work.
 */
package com.galvonex.commons.persistence.query;

import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;

import org.intellij.lang.annotations.Language;
import org.springframework.data.domain.Pageable;

public class JpaSqlExecutor {
    private final EntityManager entityManager;

    public JpaSqlExecutor(EntityManager entityManager) {
        this.entityManager = entityManager;
    }

    public <T> List<T> queryForList(@Language("SQL") String sql, Class<T> clazz, Pageable pageable) {
        return queryForList(new Query(sql), clazz, pageable);
    }

    public <T> List<T> queryForList(@Language("SQL") String sql, Map<String, ?> parameters, Class<T> clazz,
        Pageable pageable) {
        return queryForList(new Query(sql, parameters), clazz, pageable);
    }

    public <T> List<T> queryForList(Query query, Class<T> clazz, Pageable pageable) {
        // The native query is created with the result class so rows map to that type, and each
        // entry of the parameter map is then bound by name.
        javax.persistence.Query q = entityManager.createNativeQuery(query.getString(), clazz);
        for (Map.Entry<String, Object> entry : query.getParameters().entrySet()) {
            q.setParameter(entry.getKey(), entry.getValue());
        }
        // Pageable gives a long offset but JPA takes an int, so toIntExact throws
        // ArithmeticException instead of wrapping past Integer.MAX_VALUE; page 2 of size 20
        // fetches rows 40 to 59.
        q.setFirstResult(Math.toIntExact(pageable.getOffset()));
        q.setMaxResults(pageable.getPageSize());
        //noinspection unchecked
        return q.getResultList();
    }
}
