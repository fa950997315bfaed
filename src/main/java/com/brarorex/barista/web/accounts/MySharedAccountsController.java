/*
 * Lists the shared accounts visible to the authenticated caller, optionally narrowed by a search
 * term. The listing is delegated to SharedAccountsService using the principal's external id.
 */
package com.brarorex.barista.web.accounts;

import com.brarorex.barista.security.BaristaPrincipal;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.security.core.annotation.AuthenticationPrincipal;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/me/accounts/shared")
public class MySharedAccountsController {

  private final SharedAccountsService service;

  @Autowired
  public MySharedAccountsController(SharedAccountsService service){
    this.service = service;
  }

  /**
   * A missing searchTerm arrives as null, and a missing limit arrives as 10. For example,
   * ?searchTerm=ab calls the service with ("ab", 10). Both values are passed on unchanged, and the
   * service decides how to apply them.
   */
  @GetMapping
  public ResponseEntity sharedAccounts(@AuthenticationPrincipal BaristaPrincipal me,
                                       @RequestParam(required = false) String searchTerm,
                                       @RequestParam(required = false, defaultValue = "10") Integer limit) {
    return service.sharedAccounts(me.getExternalId(), searchTerm, limit);
  }
}
