/*
 * Carries the external id that UserService passes when it asks for a user's details.
 */
package com.brarorex.barista.integration

data class UserDetailsRequest(val userId: Long)
