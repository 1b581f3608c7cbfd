package com.galvonex.commons.persistence.repositories;

import java.io.Serializable;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.querydsl.QuerydslPredicateExecutor;
import org.springframework.data.repository.NoRepositoryBean;

/**
 * Entity Repository provides fundamental methods like create, detach and paging
 *
 */
@NoRepositoryBean
public interface EntityRepository<T, ID extends Serializable> extends JpaRepository<T, ID>, QuerydslPredicateExecutor<T> {
    /**
     * Create an entity
     *
     * @param entity to be persisted
     * @param <S>    type of entity
     * @return the persisted instance
     * @throws javax.persistence.EntityExistsException if entity already exists
     */
    <S extends T> S create(S entity);

    /**
     * Removes an entity from cache
     *
     * @param entity to be detached
     */
    void detach(T entity);
}
