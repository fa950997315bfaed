package com.brarorex.barista.domain.order

/**
 * The order request breaks a rule; the message says which.
 */
class InvalidOrderException(message: String) : Exception(message)
