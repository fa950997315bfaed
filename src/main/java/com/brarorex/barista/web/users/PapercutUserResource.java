/*
 * Turns a print server user into a HATEOAS resource by copying its id, username, full name and
 * email when built. Jackson writes these fields into the JSON body next to any links that
 * ResourceSupport holds.
 */
package com.brarorex.barista.web.users;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;
import com.brarorex.barista.integration.PapercutUser;

import org.springframework.hateoas.ResourceSupport;
import org.springframework.hateoas.core.Relation;

/**
 * A print server user found by the user search; a collection is named "users".
 */
@Relation(value = "user", collectionRelation = "users")
public class PapercutUserResource extends ResourceSupport {

    @JsonProperty private final long id;
    @JsonProperty private final String username;
    @JsonProperty private final String fullName;
    @JsonProperty private final String email;

    public PapercutUserResource(PapercutUser user) {
        this.id = user.getId();
        this.username = user.getUsername();
        this.fullName = user.getFullName();
        this.email = user.getEmail();
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("id", id)
                .add("username", username)
                .add("fullName", fullName)
                .add("email", email)
                .toString();
    }
}
