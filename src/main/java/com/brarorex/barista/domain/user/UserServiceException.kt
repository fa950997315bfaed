package com.brarorex.barista.domain.user

/**
 * The user's details could not be fetched from the print server.
 */
class UserServiceException : Exception {

    constructor(message: String) : super(message)

    constructor(message: String, cause: Throwable) : super(message, cause)
}
