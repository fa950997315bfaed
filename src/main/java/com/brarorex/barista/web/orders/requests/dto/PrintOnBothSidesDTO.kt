/*
 * Wraps a single flag saying whether printing on both sides is on.
 */
package com.brarorex.barista.web.orders.requests.dto

data class PrintOnBothSidesDTO(
    val enabled: Boolean
)
