/*
 * Operator version of the shared account lookup. The user is named by externalUserId in the path
 * instead of the logged-in principal, and the same SharedAccountService produces the 200 or 404
 * answer.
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
@RequestMapping("/api/accounts/{externalUserId}/shared/{pin}")
public class SharedAccountController {

  private final SharedAccountService service;

  @Autowired
  public SharedAccountController(SharedAccountService service) {
    this.service = service;
  }

  /**
   * Only callers holding the OPERATOR role reach this method.
   */
  @GetMapping
  @PreAuthorize("hasRole('OPERATOR')")
  ResponseEntity sharedAccount(@PathVariable long externalUserId, @PathVariable String pin) {
    return service.sharedAccount(externalUserId, pin);
  }
}
