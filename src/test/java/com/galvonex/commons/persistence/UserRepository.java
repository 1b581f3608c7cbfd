package com.galvonex.commons.persistence;

import com.galvonex.commons.persistence.repositories.EntityRepository;

/**
 * Spring Data repository for User entities with Integer ids, inheriting the EntityRepository
 * operations.
 */
public interface UserRepository extends EntityRepository<User, Integer> {
}
