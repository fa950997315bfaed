/*
 * Wraps one required Boolean with no default, so callers must always supply it.
 */
package com.brarorex.barista.web.orders.requests.dto

data class ColorDTO(val enabled: Boolean)
