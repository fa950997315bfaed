/*
 * Fetches the shared accounts for an external user id, narrowed by the search term and limit. It
 * returns them as a list of AccountResource, or a 404 when the user is unknown.
 */
package com.brarorex.barista.web.accounts;

import static java.util.stream.Collectors.toList;
import static org.springframework.http.ResponseEntity.notFound;
import static org.springframework.http.ResponseEntity.ok;

import com.brarorex.barista.integration.PapercutService;
import com.brarorex.barista.integration.UserNotFoundException;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

@Service
class SharedAccountsService {

  private final PapercutService papercutService;

  @Autowired
  SharedAccountsService(PapercutService papercutService){
    this.papercutService = papercutService;
  }

  ResponseEntity sharedAccounts(long externalUserId, String searchTerm, Integer limit) {
    try {
      // Each domain account is mapped through accountResource. An empty result still gives a 200
      // with an empty JSON array, not a 404.
      List<AccountResource> accounts = papercutService
          .sharedAccounts(externalUserId, searchTerm, limit)
          .stream()
          .map(AccountResource::accountResource)
          .collect(toList());
      return ok(accounts);
    } catch (UserNotFoundException e) {
      return notFound().build();
    }
  }
}
