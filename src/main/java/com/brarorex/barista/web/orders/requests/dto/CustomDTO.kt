/*
 * Groups a name with a non-null list of CustomFieldDTO entries; the list may still be empty.
 */
package com.brarorex.barista.web.orders.requests.dto

data class CustomDTO(val name: String, val fields: List<CustomFieldDTO>)
