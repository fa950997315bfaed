/*
 * JSON view of a user's account selection options, built from the integration response in one of
 * two shapes. One holds a preselected account, with every other field null or false. The other
 * holds the selection options, with preselectedAccount null. The static factory picks the shape,
 * and AccountResource converts each account.
 */
package com.brarorex.barista.web.accounts;

import static com.brarorex.barista.web.accounts.AccountResource.accountResource;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;
import com.brarorex.barista.integration.AccountSelectionOptionsResponse;
import com.brarorex.barista.integration.domain.Account;
import com.brarorex.barista.integration.domain.AccountSelectionOptions;

public class AccountsOptionsResource {

  @JsonProperty private final AccountResource preselectedAccount;
  @JsonProperty private final AccountResource personalAccount;
  @JsonProperty private final boolean allowPersonalAccount;
  @JsonProperty private final boolean allowSharedAccounts;
  @JsonProperty private final boolean allowPin;

  /**
   * A non-null preselected account wins, and the selection options are not read at all. They are
   * used only when no account is preselected.
   */
  static AccountsOptionsResource accountsOptionsResource(AccountSelectionOptionsResponse options) {
    Account preselectedAccount = options.getPreselectedAccount();
    return preselectedAccount != null ?
        new AccountsOptionsResource(preselectedAccount) :
        new AccountsOptionsResource(options.getSelectionOptions());
  }

  /**
   * Every allow flag is forced to false and personalAccount to null, so a client shown a
   * preselected account is offered no other choice.
   */
  private AccountsOptionsResource(Account preselectedAccount) {
    this.preselectedAccount = accountResource(preselectedAccount);
    this.personalAccount = null;
    this.allowPersonalAccount = false;
    this.allowSharedAccounts = false;
    this.allowPin = false;
  }

  private AccountsOptionsResource(AccountSelectionOptions selectionOptions) {
    this.preselectedAccount = null;
    // personalAccount stays null when the options carry none, because accountResource maps null to
    // null.
    this.personalAccount = accountResource(selectionOptions.getPersonalAccount());
    this.allowPersonalAccount = selectionOptions.isAllowPersonalAccount();
    this.allowSharedAccounts = selectionOptions.isAllowSharedAccounts();
    this.allowPin = selectionOptions.isAllowPin();
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("preselectedAccount", preselectedAccount)
        .add("personalAccount", personalAccount)
        .add("allowPersonalAccount", allowPersonalAccount)
        .add("allowSharedAccounts", allowSharedAccounts)
        .add("allowPin", allowPin)
        .toString();
  }
}
