/*
 * Wraps the list of users returned by a Papercut user search so that Jackson can bind it and it
 * prints readably in logs.
 */
package com.brarorex.barista.integration;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.google.common.base.MoreObjects;

import java.util.List;

/**
 * JSON response format for Papercut User Search.
 */
public class UsersResponse {
    private final List<PapercutUser> users;

    /**
     * DELEGATING mode binds the whole JSON body, a bare array, straight to the list, so the
     * payload has no "users" wrapper field.
     */
    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public static UsersResponse usersResponse(List<PapercutUser> users) {
        return new UsersResponse(users);
    }

    private UsersResponse(List<PapercutUser> users) {
        this.users = users;
    }

    public List<PapercutUser> getUsers() {
        return users;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("users", users)
                .toString();
    }
}
