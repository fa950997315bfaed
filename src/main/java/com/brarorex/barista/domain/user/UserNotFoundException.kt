/*
 * Checked exception whose message names the external id that was not found.
 */
package com.brarorex.barista.domain.user

class UserNotFoundException(externalId: Long) : Exception("user not found with external id = $externalId")
