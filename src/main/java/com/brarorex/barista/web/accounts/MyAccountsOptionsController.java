/*
 * Self-service counterpart of the operator options endpoint. The caller's own external id, taken
 * from the authenticated principal, replaces the path variable. The method carries no PreAuthorize
 * rule, so the caller can only ask about their own options.
 */
package com.brarorex.barista.web.accounts;

import com.brarorex.barista.security.BaristaPrincipal;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.security.core.annotation.AuthenticationPrincipal;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/me/accounts/options")
public class MyAccountsOptionsController {

  private final AccountsOptionsService service;

  @Autowired
  public MyAccountsOptionsController(AccountsOptionsService service){
    this.service = service;
  }

  @GetMapping
  public ResponseEntity accountsOptions(@AuthenticationPrincipal BaristaPrincipal me) {
    return service.accountsOptions(me.getExternalId());
  }
}
