/*
 * Immutable JSON view of an account that copies the id, name, type and balance from the domain
 * Account when it is built. The private constructor makes the static factory the only way to
 * create one.
 */
package com.brarorex.barista.web.accounts;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;
import com.brarorex.barista.integration.domain.Account;
import com.brarorex.barista.integration.domain.AccountType;

import java.math.BigDecimal;

class AccountResource {

  @JsonProperty private final long id;
  @JsonProperty private final String name;
  @JsonProperty private final AccountType type;
  @JsonProperty private final BigDecimal balance;

  /**
   * Null in gives null out, so callers can convert an absent account without checking first; the
   * field that holds it is simply left null.
   */
  static AccountResource accountResource(Account account) {
    return account == null ? null : new AccountResource(account);
  }

  private AccountResource(Account account) {
    this.id = account.getId();
    this.name = account.getName();
    this.type = account.getType();
    this.balance = account.getBalance();
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("id", id)
        .add("name", name)
        .add("type", type)
        .add("balance", balance)
        .toString();
  }
}
