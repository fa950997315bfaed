/*
 * Personal Papercut account read from JSON; its type is always PERSONAL and its name null, so only
 * id and balance are read.
 */
package com.brarorex.barista.integration.domain;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;

public class PersonalAccount extends Account {

    @JsonCreator
    public PersonalAccount(@JsonProperty("id") long id,
                @JsonProperty("balance") BigDecimal balance) {
        super(id, AccountType.PERSONAL, null, balance);
    }
}
