/*
 * Looks up one shared account by pin for the authenticated caller. The principal's external id is
 * passed to SharedAccountService, which answers with 200 and the account, or 404 when none
 * matches.
 */
package com.brarorex.barista.web.accounts;

import com.brarorex.barista.security.BaristaPrincipal;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.security.core.annotation.AuthenticationPrincipal;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/me/accounts/shared/{pin}")
public class MySharedAccountController {

  private final SharedAccountService service;

  @Autowired
  public MySharedAccountController(SharedAccountService service) {
    this.service = service;
  }

  @GetMapping
  ResponseEntity sharedAccount(@AuthenticationPrincipal BaristaPrincipal me, @PathVariable String pin) {
    return service.sharedAccount(me.getExternalId(), pin);
  }
}
