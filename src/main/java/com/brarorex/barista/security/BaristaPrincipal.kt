/*
 * Extends Spring Security's User with the application's id, full name, external id and email. It
 * adds role checks against the "ROLE_"-prefixed authorities and a display name that falls back to
 * the username.
 */
package com.brarorex.barista.security

import com.google.common.base.MoreObjects
import com.brarorex.barista.utils.isNotNullNorBlank
import org.springframework.security.core.GrantedAuthority
import org.springframework.security.core.userdetails.User

class BaristaPrincipal(username: String,
                       password: String,
                       authorities: List<GrantedAuthority>,
                       val id: Long,
                       val fullName: String?,
                       val externalId: Long,
                       val email: String?) :
        User(username, password, authorities) {

    /**
     * The prefix is added here, so isInRole("OPERATOR") matches the authority ROLE_OPERATOR;
     * isNotInRole is its exact negation.
     */
    fun isInRole(role: String): Boolean {
        return authorities
            .any { it.authority == "ROLE_$role" }
    }

    fun isNotInRole(
        role: String): Boolean {
        return authorities
            .none { it.authority == "ROLE_$role" }
    }

    /**
     * A blank full name counts as missing: "  " gives the username.
     */
    val displayName: String
        get() = when {
            fullName.isNotNullNorBlank() -> fullName!!
            else -> username
        }

    /**
     * Leaves out username, password and authorities.
     */
    override fun toString(): String {
        return MoreObjects.toStringHelper(this)
            .add("id", id)
            .add("fullName", fullName)
            .add("externalId", externalId)
            .add("email", email)
            .toString()
    }

}
