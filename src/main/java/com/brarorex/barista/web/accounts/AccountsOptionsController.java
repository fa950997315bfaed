/*
 * Operator-only endpoint that returns the account selection options of the user named by
 * externalUserId in the path. AccountsOptionsService does the lookup and chooses between a 200 and
 * a 404 response.
 */
package com.brarorex.barista.web.accounts;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/accounts/{externalUserId}/options")
public class AccountsOptionsController {

  private final AccountsOptionsService service;

  @Autowired
  public AccountsOptionsController(AccountsOptionsService service){
    this.service = service;
  }

  /**
   * PreAuthorize rejects callers without the OPERATOR role before the service is ever called.
   */
  @GetMapping
  @PreAuthorize("hasRole('OPERATOR')")
  public ResponseEntity accountsOptions(@PathVariable long externalUserId) {
    return service.accountsOptions(externalUserId);
  }
}
