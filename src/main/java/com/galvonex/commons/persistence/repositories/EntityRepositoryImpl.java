/*
 * Base repository for JPA entities that adds Querydsl predicate support, transaction boundaries on
 * the save, delete and flush methods, a create that persists only entities not already managed,
 * and detaching. Each override only adds a @Transactional annotation and delegates to the Spring
 * Data parent, while the EntityManager kept in a field serves create and detach. With the default
 * propagation, a call made inside an active transaction joins it instead of opening a new one.
 */
package com.galvonex.commons.persistence.repositories;

import java.io.Serializable;
import java.util.List;

import javax.persistence.EntityExistsException;
import javax.persistence.EntityManager;

import org.springframework.data.jpa.repository.support.JpaEntityInformation;
import org.springframework.data.jpa.repository.support.QuerydslJpaRepository;
import org.springframework.transaction.annotation.Transactional;

public class EntityRepositoryImpl<T, ID extends Serializable> extends QuerydslJpaRepository<T, ID>
        implements EntityRepository<T, ID> {

    private EntityManager em;

    public EntityRepositoryImpl(JpaEntityInformation<T, ID> meta, EntityManager entityManager) {
        super(meta, entityManager);
        this.em = entityManager;
    }

    @Override
    @Transactional
    public <S extends T> S save(S entity) {
        return super.save(entity);
    }

    @Override
    @Transactional
    public <S extends T> List<S> saveAll(Iterable<S> entities) {
        return super.saveAll(entities);
    }

    @Override
    @Transactional
    public <S extends T> S saveAndFlush(S entity) {
        return super.saveAndFlush(entity);
    }

    @Override
    @Transactional(readOnly = true)
    public void flush() {
        super.flush();
    }

    @Override
    @Transactional
    public void deleteById(ID id) {
        super.deleteById(id);
    }

    @Override
    @Transactional
    public void deleteAll(Iterable<? extends T> entities) {
        super.deleteAll(entities);
    }

    @Override
    @Transactional
    public void deleteAll() {
        super.deleteAll();
    }

    @Override
    @Transactional
    public void deleteAllInBatch() {
        super.deleteAllInBatch();
    }

    @Override
    @Transactional
    public void delete(T entity) {
        super.delete(entity);
    }

    @Override
    @Transactional
    public void deleteInBatch(Iterable<T> entities) {
        super.deleteInBatch(entities);
    }

    @Override
    @Transactional
    public <S extends T> S create(S entity) {
        // contains only reports instances managed by the current persistence context, so a
        // detached copy of a stored row passes this check and reaches persist.
        if (em.contains(entity))
            throw new EntityExistsException();
        else
            em.persist(entity);

        // Returns the very instance passed in, now managed, whereas a merge-based save can return
        // a different copy.
        return entity;
    }

    @Override
    public void detach(T entity) {
        // Not transactional; afterwards changes to the entity are no longer tracked or flushed
        // unless it is merged back.
        em.detach(entity);
    }
}
