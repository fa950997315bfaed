/*
 * A user's print server details; UserService copies every field except id into User.
 */
package com.brarorex.barista.integration

data class UserDetailsResponse(
    val id: Long,
    val username: String,
    val fullName: String? = null,
    val email: String? = null,
    val admin: Boolean = false
)
