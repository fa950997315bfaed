/*
 * Base class for persistent entities that gives each one a generated Long id and exposes it as a
 * HATEOAS identifier.
 */
package com.brarorex.barista.domain;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

import org.springframework.hateoas.Identifiable;

@MappedSuperclass
public abstract class BaristaEntity implements Identifiable<Long> {

    @Id
    @GeneratedValue(strategy = GenerationType.TABLE)
    private Long id;

    @Override
    public Long getId() {
        // Null until the entity is first persisted and the table generator assigns an id.
        return id;
    }
}
