/*
 * Shared by the operator and self-service options endpoints. It fetches the account selection
 * options for an external user id and wraps them as an AccountsOptionsResource in a 200 response.
 */
package com.brarorex.barista.web.accounts;

import static com.brarorex.barista.web.accounts.AccountsOptionsResource.accountsOptionsResource;

import com.brarorex.barista.integration.AccountSelectionOptionsResponse;
import com.brarorex.barista.integration.PapercutService;
import com.brarorex.barista.integration.UserNotFoundException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

@Service
class AccountsOptionsService {

  private final PapercutService papercutService;

  @Autowired
  AccountsOptionsService(PapercutService papercutService){
    this.papercutService = papercutService;
  }

  ResponseEntity accountsOptions(long externalUserId) {
    try {
      AccountSelectionOptionsResponse options = papercutService.accountSelectionOptions(externalUserId);
      return ResponseEntity.ok(accountsOptionsResource(options));
    } catch (UserNotFoundException e) {
      // An unknown user becomes a 404 with an empty body. Any other exception from the lookup is
      // not caught here.
      return ResponseEntity.notFound().build();
    }
  }
}
