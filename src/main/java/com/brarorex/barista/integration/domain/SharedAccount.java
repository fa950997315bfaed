/*
 * Shared Papercut account read from JSON with id, name and balance; the constructor fixes its type
 * to SHARED.
 */
package com.brarorex.barista.integration.domain;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;

public class SharedAccount extends Account {

    @JsonCreator
    public SharedAccount(@JsonProperty("id") long id,
                         @JsonProperty("name") String name,
                         @JsonProperty("balance") BigDecimal balance) {
        super(id, AccountType.SHARED, name, balance);
    }
}
