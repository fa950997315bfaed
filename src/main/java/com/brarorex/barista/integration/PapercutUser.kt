package com.brarorex.barista.integration

/**
 * One entry of the print server's user search.
 */
data class PapercutUser(
    val id: Long,
    val username: String,
    val fullName: String? = null,
    val email: String? = null
)
