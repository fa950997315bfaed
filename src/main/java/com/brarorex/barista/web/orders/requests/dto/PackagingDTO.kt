/*
 * Holds a packaging name plus an optional per-set item count, defaulting to null.
 */
package com.brarorex.barista.web.orders.requests.dto

data class PackagingDTO(val name: String, val itemsPerSet: Int? = null)
