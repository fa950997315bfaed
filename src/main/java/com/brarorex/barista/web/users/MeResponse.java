/*
 * Immutable JSON view of the signed-in user, built from a BaristaPrincipal and an organization id.
 * The static factory extracts and normalizes role names, the private constructor stores them, and
 * Jackson serializes the fields directly.
 */
package com.brarorex.barista.web.users;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.google.common.base.MoreObjects;
import com.brarorex.barista.security.BaristaPrincipal;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.security.core.GrantedAuthority;

/**
 * Jackson reads the private fields and ignores getters and setters. As a result, the JSON keys are
 * exactly the field names, and the package-private getters play no part in serialization.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY,
                getterVisibility = JsonAutoDetect.Visibility.NONE,
                setterVisibility = JsonAutoDetect.Visibility.NONE)
class MeResponse {

    private final String organizationId;
    /**
     * Filled from the principal's external id.
     */
    private final long userId;
    private final String userName;
    private final String fullName;
    private final String email;
    private final List<String> userRoles;

    static MeResponse of(final String organizationId,
                         final BaristaPrincipal baristaPrincipal) {
        // Only authorities with the ROLE_ prefix are kept, and the five characters of that prefix
        // are cut off. ROLE_OPERATOR becomes OPERATOR, while an authority without the prefix is
        // dropped. Order follows the principal's authority collection.
        final var roles = baristaPrincipal.getAuthorities().stream()
                .map(GrantedAuthority::getAuthority)
                .filter(s -> s.startsWith("ROLE_"))
                .map(s -> s.substring(5))
                .collect(Collectors.toList());
        return new MeResponse(organizationId,
                              baristaPrincipal.getExternalId(),
                              baristaPrincipal.getUsername(),
                              baristaPrincipal.getFullName(),
                              baristaPrincipal.getEmail(),
                              roles);
    }

    private MeResponse(final String organizationId,
                       final long userId,
                       final String userName,
                       final String fullName,
                       final String email,
                       final List<String> userRoles) {
        this.organizationId = organizationId;
        this.userId = userId;
        this.userName = userName;
        this.fullName = fullName;
        this.email = email;
        this.userRoles = userRoles;
    }

    String getOrganizationId() {
        return organizationId;
    }

    long getUserId() {
        return userId;
    }

    String getUserName() {
        return userName;
    }

    String getFullName() {
        return fullName;
    }

    String getEmail() {
        return email;
    }

    List<String> getUserRoles() {
        return userRoles;
    }

    @Override
    public String toString() {
        // Every field, email included, appears in the string form.
        return MoreObjects.toStringHelper(this)
                          .add("organizationId", organizationId)
                          .add("userId", userId)
                          .add("userName", userName)
                          .add("fullName", fullName)
                          .add("email", email)
                          .add("userRoles", userRoles)
                          .toString();
    }
}
