/*
 * Tests the repository base class through UserRepository. Each test starts from an emptied
 * app_user table, and rows are checked through JdbcTemplate.
 */
package com.galvonex.commons.persistence.repositories;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.galvonex.commons.persistence.QUser;
import com.galvonex.commons.persistence.TestConfig;
import com.galvonex.commons.persistence.User;
import com.galvonex.commons.persistence.UserRepository;
import com.querydsl.core.types.Predicate;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.data.util.Streamable;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;
import org.springframework.transaction.support.TransactionTemplate;

@SpringJUnitConfig(TestConfig.class)
class EntityRepositoryImplTest {
    @Autowired
    private UserRepository repository;

    @Autowired
    private TransactionTemplate transaction;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @BeforeEach
    void clear() {
        jdbcTemplate.update("delete from app_user");
    }

    private List<Integer> ids() {
        return jdbcTemplate.queryForList("select id from app_user order by id", Integer.class);
    }

    @Test
    void createPersistsNewEntityAndRefusesManagedOne() {
        // create is called outside any transaction, and the row is expected to be stored for the
        // findById that follows.
        repository.create(new User(1, "ann"));
        assertEquals("ann", repository.findById(1).orElseThrow().getName());
        // Inside one transaction, findById returns the managed instance, and passing it to create
        // is expected to raise DataIntegrityViolationException.
        assertThrows(DataIntegrityViolationException.class, () -> transaction.executeWithoutResult(
            status -> repository.create(repository.findById(1).orElseThrow())));
    }

    @Test
    void changesAfterDetachAreNotWritten() {
        repository.create(new User(1, "ann"));
        // Because the user is detached within the transaction, the later setName is not flushed at
        // commit, and the name stays "ann".
        transaction.executeWithoutResult(status -> {
            User user = repository.findById(1).orElseThrow();
            repository.detach(user);
            user.setName("bob");
        });
        assertEquals("ann", repository.findById(1).orElseThrow().getName());
    }

    @Test
    void overriddenWritesCommitWithoutCallersTransaction() {
        // None of these writes runs in a transaction of the test's own, yet ids() through JDBC is
        // expected to see all five rows.
        repository.save(new User(1, "a"));
        repository.saveAll(List.of(new User(2, "b"), new User(3, "c"), new User(4, "d")));
        repository.saveAndFlush(new User(5, "e"));
        assertEquals(List.of(1, 2, 3, 4, 5), ids());
        // Four different delete methods each remove one of the ids 1 to 4, leaving only 5.
        repository.deleteById(1);
        repository.delete(repository.findById(2).orElseThrow());
        repository.deleteAll(List.of(repository.findById(3).orElseThrow()));
        repository.deleteInBatch(List.of(repository.findById(4).orElseThrow()));
        assertEquals(List.of(5), ids());
        repository.deleteAllInBatch();
        assertEquals(List.of(), ids());
        // A fresh row checks that deleteAll without arguments also empties the table, as
        // deleteAllInBatch did.
        repository.save(new User(7, "g"));
        repository.deleteAll();
        assertEquals(List.of(), ids());
    }

    @Test
    void querydslPredicateSelectsMatchingRows() {
        repository.saveAll(List.of(new User(1, "ann"), new User(2, "bob"), new User(3, "anna")));
        // QUser.user is the Querydsl path for User; startsWith "ann" matches ann and anna but not
        // bob, hence a count of 2.
        Predicate predicate = QUser.user.name.startsWith("ann");
        assertEquals(2, repository.count(predicate));
        assertEquals(Set.of("ann", "anna"), Streamable.of(repository.findAll(predicate)).map(User::getName).toSet());
    }
}
