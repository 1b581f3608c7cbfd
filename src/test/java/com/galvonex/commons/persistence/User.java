/*
 * JPA entity for the app_user table; its Integer id is assigned by the caller, since no generated
 * value is declared.
 */
package com.galvonex.commons.persistence;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "app_user")
public class User {
    @Id
    @Column
    private Integer id;

    /**
     * Stored as user_name, so the property name "name" is not itself a column.
     */
    @Column(name = "user_name")
    private String name;

    /**
     * Unannotated, so JPA maps it by default; the row mapper tests fill it from an email_address
     * column.
     */
    private String emailAddress;

    public User() {
    }

    public User(Integer id, String name) {
        this.id = id;
        this.name = name;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }
}
