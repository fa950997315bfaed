/*
 * Wraps one Long quantity; the type itself accepts any Long, including zero or negative values.
 */
package com.brarorex.barista.web.orders.requests.dto

data class CopiesDTO(val quantity: Long)
