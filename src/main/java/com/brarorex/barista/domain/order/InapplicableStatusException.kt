package com.brarorex.barista.domain.order

/**
 * The status cannot be applied to the order in its current state.
 */
class InapplicableStatusException(message: String) : Exception(message)
