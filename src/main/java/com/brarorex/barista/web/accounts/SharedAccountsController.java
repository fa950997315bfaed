/*
 * Operator-only listing of the shared accounts available to the user named in the path. It accepts
 * an optional search term and a limit that defaults to 10, and delegates to SharedAccountsService.
 */
package com.brarorex.barista.web.accounts;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/accounts/{externalUserId}/shared")
public class SharedAccountsController {

  private final SharedAccountsService service;

  @Autowired
  public SharedAccountsController(SharedAccountsService service){
    this.service = service;
  }

  /**
   * PreAuthorize checks the OPERATOR role first. A missing searchTerm arrives as null and a
   * missing limit as 10, so /api/accounts/7/shared calls the service with (7, null, 10).
   */
  @GetMapping
  @PreAuthorize("hasRole('OPERATOR')")
  public ResponseEntity sharedAccounts(@PathVariable long externalUserId,
                                       @RequestParam(required = false) String searchTerm,
                                       @RequestParam(required = false, defaultValue = "10") Integer limit) {
    return service.sharedAccounts(externalUserId, searchTerm, limit);
  }
}
