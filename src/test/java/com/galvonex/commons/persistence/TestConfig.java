/*
 * Spring configuration that builds one DataSource from settings and shares it between a Hibernate
 * JPA entity manager factory and a JdbcTemplate, so rows the tests write through JDBC are the ones
 * repositories read. JPA transactions come from a JpaTransactionManager, which the
 * TransactionTemplate wraps. Repositories get EntityRepositoryImpl as their base class.
 */
package com.galvonex.commons.persistence;

import com.galvonex.commons.persistence.repositories.EntityRepositoryImpl;

import java.util.Map;

import javax.persistence.EntityManagerFactory;
import javax.sql.DataSource;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.orm.jpa.vendor.HibernateJpaVendorAdapter;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * The tests' PostgreSQL, read from the settings db.url, db.user and db.password (system properties,
 * or environment variables DB_URL, DB_USER and DB_PASSWORD).
 */
@Configuration
@EnableJpaRepositories(repositoryBaseClass = EntityRepositoryImpl.class)
public class TestConfig {
    /**
     * A system property wins over the environment variable, whose name is the setting upper-cased
     * with dots turned into underscores (db.url gives DB_URL); the default applies only when
     * neither is set.
     */
    private static String setting(String name, String defaultValue) {
        return System.getProperty(name, System.getenv().getOrDefault(name.toUpperCase().replace('.', '_'), defaultValue));
    }

    @Bean
    public DataSource dataSource() {
        return new DriverManagerDataSource(setting("db.url", "jdbc:postgresql://localhost:5432/persistence"),
            setting("db.user", "persistence"), setting("db.password", "persistence"));
    }

    @Bean
    public LocalContainerEntityManagerFactoryBean entityManagerFactory(DataSource dataSource) {
        LocalContainerEntityManagerFactoryBean factory = new LocalContainerEntityManagerFactoryBean();
        factory.setDataSource(dataSource);
        // Only entities in this class's package, such as User, are mapped.
        factory.setPackagesToScan(TestConfig.class.getPackageName());
        factory.setJpaVendorAdapter(new HibernateJpaVendorAdapter());
        // create-drop builds tables such as app_user from the entities when the factory starts and
        // drops them when it closes, so no schema script is needed.
        factory.setJpaPropertyMap(Map.of("hibernate.hbm2ddl.auto", "create-drop"));
        return factory;
    }

    @Bean
    public JpaTransactionManager transactionManager(EntityManagerFactory entityManagerFactory) {
        return new JpaTransactionManager(entityManagerFactory);
    }

    @Bean
    public TransactionTemplate transactionTemplate(PlatformTransactionManager transactionManager) {
        return new TransactionTemplate(transactionManager);
    }

    @Bean
    public JdbcTemplate jdbcTemplate(DataSource dataSource) {
        return new JdbcTemplate(dataSource);
    }
}
