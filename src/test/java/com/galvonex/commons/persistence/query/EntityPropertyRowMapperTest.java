/*
 * Runs one-row selects through JdbcTemplate and maps each row into a User with
 * EntityPropertyRowMapper, checking which column names reach which properties.
 */
package com.galvonex.commons.persistence.query;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.galvonex.commons.persistence.TestConfig;
import com.galvonex.commons.persistence.User;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.InvalidDataAccessApiUsageException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

@SpringJUnitConfig(TestConfig.class)
class EntityPropertyRowMapperTest {
    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Test
    void mapsColumnNamesAndUnderscoredProperties() {
        // user_name reaches name through its @Column name, while email_address reaches the
        // unannotated emailAddress as the underscored form of the property name.
        User user = jdbcTemplate.queryForObject("select 'ann' as user_name, 'ann@example.com' as email_address",
            new EntityPropertyRowMapper<>(User.class));
        assertEquals("ann", user.getName());
        assertEquals("ann@example.com", user.getEmailAddress());
    }

    @Test
    void blankColumnFallsBackToPropertyNameAndUnmappedPropertyFailsFullCheck() {
        // id has @Column without a name; name is annotated, so its property name is not a column
        User user = jdbcTemplate.queryForObject("select 7 as id, 'ann' as name", new EntityPropertyRowMapper<>(User.class));
        assertEquals(7, user.getId());
        assertNull(user.getName());
        // Here emailAddress has no column, and with the second argument true the mapper is
        // expected to throw InvalidDataAccessApiUsageException instead of leaving it null.
        assertThrows(InvalidDataAccessApiUsageException.class, () -> jdbcTemplate.queryForObject(
            "select 7 as id, 'ann' as user_name", new EntityPropertyRowMapper<>(User.class, true)));
    }
}
