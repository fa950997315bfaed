/*
 * Offers an operator-only JSON search over users held by PapercutService. A keyword of at least
 * three characters and a result limit are packaged into a UsersRequest.
 * PapercutUserResourceAssembler turns the matching PapercutUser list from the response into linked
 * resources, which are returned wrapped in a Resources container.
 */
package com.brarorex.barista.web.users;

import com.brarorex.barista.integration.PapercutService;
import com.brarorex.barista.integration.PapercutUser;
import com.brarorex.barista.integration.UsersRequest;
import com.brarorex.barista.integration.UsersResponse;
import com.brarorex.barista.web.GrumpyResponse;
import com.brarorex.barista.web.GrumpyResponseKt;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.Resources;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/users")
@PreAuthorize("hasRole('OPERATOR')")
public class UsersController {

    private final PapercutService papercutService;
    private final PapercutUserResourceAssembler papercutUserResourceAssembler;

    @Autowired
    public UsersController(final PapercutService papercutService,
                           final PapercutUserResourceAssembler papercutUserResourceAssembler) {
        this.papercutService = papercutService;
        this.papercutUserResourceAssembler = papercutUserResourceAssembler;
    }

    @GetMapping(produces = "application/json")
    public ResponseEntity users(@RequestParam(required = false) final String keyword,
                                @RequestParam(defaultValue = "5") final int limit) {
        // A missing or short keyword is rejected before any call to PapercutService. keyword=ab
        // gives a 400 with a message body, while keyword=abc proceeds. The limit defaults to 5 and
        // is passed on unchanged.
        if (keyword == null || keyword.length() < 3) {
            final GrumpyResponse grumpyResponse =
                    GrumpyResponseKt.grumpyResponse("mandatory keyword parameter must contain at least 3 characters");
            return ResponseEntity.badRequest().body(grumpyResponse);
        } else {
            final UsersRequest usersRequest = new UsersRequest(keyword, limit);
            final UsersResponse usersResponse = papercutService.users(usersRequest);
            final List<PapercutUser> papercutUsers = usersResponse.getUsers();
            // toResources calls toResource for each user in list order, adding a self link to
            // each.
            final List<PapercutUserResource> papercutUserResources = papercutUserResourceAssembler.toResources(papercutUsers);
            return ResponseEntity.ok(new Resources<>(papercutUserResources));
        }
    }
}
