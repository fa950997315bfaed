/*
 * Immutable print server account read through Jackson's creator: a numeric id, a type, a name and
 * a balance. Each is taken as received, with no checks.
 */
package com.brarorex.barista.integration.domain;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

import java.math.BigDecimal;

/**
 * A print server account that an order can be charged to.
 */
public class Account {

    /**
     * Primitive, so an absent id arrives as 0 under Jackson's default settings.
     */
    private final long id;
    private final AccountType type;
    private final String name;
    /**
     * BigDecimal keeps the balance exact, so 0.10 stays 0.10 rather than a binary approximation;
     * it is null when the property is absent.
     */
    private final BigDecimal balance;

    @JsonCreator
    public Account(@JsonProperty("id") long id,
                   @JsonProperty("type") AccountType type,
                   @JsonProperty("name") String name,
                   @JsonProperty("balance") BigDecimal balance) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.balance = balance;
    }

    public long getId() {
        return id;
    }

    public AccountType getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public BigDecimal getBalance() {
        return balance;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("id", id)
                .add("type", type)
                .add("name", name)
                .add("balance", balance)
                .toString();
    }
}
