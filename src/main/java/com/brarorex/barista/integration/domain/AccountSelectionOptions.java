/*
 * Immutable value describing which ways of paying a user may choose, built by Jackson from JSON
 * through the annotated constructor. It carries three permission flags plus the personal account
 * and an optional default shared account. It compares and hashes by all five fields, so two
 * deserialised copies of the same payload are equal.
 */
package com.brarorex.barista.integration.domain;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

import java.util.Objects;

public class AccountSelectionOptions {

    private final boolean allowPin;

    private final boolean allowPersonalAccount;

    private final boolean allowSharedAccounts;

    private final PersonalAccount personalAccount;

    /**
     * May be null; equals and hashCode treat a null account as an ordinary value through
     * Objects.equals and Objects.hash.
     */
    private final SharedAccount defaultSharedAccount;

    /**
     * Absent boolean properties arrive as false and absent accounts as null; nothing here ties the
     * flags to whether the accounts are present.
     */
    @JsonCreator
    public AccountSelectionOptions(@JsonProperty("allowPin") boolean allowPin,
                                   @JsonProperty("allowPersonalAccount") boolean allowPersonalAccount,
                                   @JsonProperty("allowSharedAccounts") boolean allowSharedAccounts,
                                   @JsonProperty("personalAccount") PersonalAccount personalAccount,
                                   @JsonProperty("defaultSharedAccount") SharedAccount defaultSharedAccount) {
        this.allowPin = allowPin;
        this.allowPersonalAccount = allowPersonalAccount;
        this.allowSharedAccounts = allowSharedAccounts;
        this.personalAccount = personalAccount;
        this.defaultSharedAccount = defaultSharedAccount;
    }

    public boolean isAllowPin() {
        return allowPin;
    }

    public boolean isAllowPersonalAccount() {
        return allowPersonalAccount;
    }

    public boolean isAllowSharedAccounts() {
        return allowSharedAccounts;
    }

    public PersonalAccount getPersonalAccount() {
        return personalAccount;
    }

    public SharedAccount getDefaultSharedAccount() {
        return defaultSharedAccount;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("allowPin", allowPin)
                .add("allowPersonalAccount", allowPersonalAccount)
                .add("allowSharedAccounts", allowSharedAccounts)
                .add("personalAccount", personalAccount)
                .add("defaultSharedAccount", defaultSharedAccount)
                .toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass rather than using instanceof means an instance of a subclass never
        // equals an instance of this class.
        if (o == null || getClass() != o.getClass()) return false;
        AccountSelectionOptions that = (AccountSelectionOptions) o;
        return allowPin == that.allowPin &&
                allowPersonalAccount == that.allowPersonalAccount &&
                allowSharedAccounts == that.allowSharedAccounts &&
                Objects.equals(personalAccount, that.personalAccount) &&
                Objects.equals(defaultSharedAccount, that.defaultSharedAccount);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, so equal options always produce the same
        // hash.
        return Objects.hash(allowPin, allowPersonalAccount, allowSharedAccounts, personalAccount, defaultSharedAccount);
    }
}
