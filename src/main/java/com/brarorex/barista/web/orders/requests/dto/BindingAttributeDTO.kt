/*
 * Holds one name and value pair of strings, both required and non-null.
 */
package com.brarorex.barista.web.orders.requests.dto

data class BindingAttributeDTO(val name: String, val value: String)
