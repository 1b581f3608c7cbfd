/*
 * Fills app_user through JDBC, then reads it back as User entities with JpaSqlExecutor, checking
 * named parameters and page offsets.
 */
package com.galvonex.commons.persistence.query;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.galvonex.commons.persistence.TestConfig;
import com.galvonex.commons.persistence.User;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

@SpringJUnitConfig(TestConfig.class)
class JpaSqlExecutorTest {
    @PersistenceContext
    private EntityManager entityManager;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Test
    void queriesEntitiesWithNamedParametersAndPage() {
        // Rows left by other tests that share the database would shift the page.
        jdbcTemplate.update("delete from app_user");
        for (String name : List.of("a1", "a2", "a3", "a4", "b5")) {
            // The id is the name's digit: for "a3", '3' - '0' gives 3, so ids run from 1 to 5.
            jdbcTemplate.update("insert into app_user (id, user_name) values (?, ?)", name.charAt(1) - '0', name);
        }
        JpaSqlExecutor executor = new JpaSqlExecutor(entityManager);
        // "a%" matches a1 to a4; page 1 of size 2 skips the first two by id and returns a3 and a4.
        List<User> page = executor.queryForList("select * from app_user where user_name like :prefix order by id",
            Map.of("prefix", "a%"), User.class, PageRequest.of(1, 2));
        assertEquals(List.of("a3", "a4"), page.stream().map(User::getName).collect(Collectors.toList()));
        // Without parameters, all five rows fit into a page of ten.
        assertEquals(5, executor.queryForList("select * from app_user", User.class, PageRequest.of(0, 10)).size());
    }
}
