/*
 * Resolves a shared account from an external user id and a pin through the injected
 * PapercutService and returns it as an AccountResource.
 */
package com.brarorex.barista.web.accounts;

import static com.brarorex.barista.web.accounts.AccountResource.accountResource;
import static org.springframework.http.ResponseEntity.notFound;
import static org.springframework.http.ResponseEntity.ok;

import com.brarorex.barista.integration.PapercutService;
import com.brarorex.barista.integration.SharedAccountNotFoundException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

@Service
class SharedAccountService {

  private final PapercutService papercutService;

  @Autowired
  SharedAccountService(PapercutService papercutService) {
    this.papercutService = papercutService;
  }

  ResponseEntity sharedAccount(long externalUserId, String pin) {
    try {
      // A null account from the lookup becomes a 200 with an empty body, because accountResource
      // maps null to null. Only SharedAccountNotFoundException turns into a 404.
      return ok(accountResource(papercutService.sharedAccount(externalUserId, pin)));
    } catch (SharedAccountNotFoundException e) {
      return notFound().build();
    }
  }
}
