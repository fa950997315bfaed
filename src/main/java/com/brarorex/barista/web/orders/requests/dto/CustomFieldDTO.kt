/*
 * Holds one named string value, the element type of the fields list in CustomDTO.
 */
package com.brarorex.barista.web.orders.requests.dto

data class CustomFieldDTO(val name: String, val value: String)
