/*
 * Wraps a single option name, with no other fields.
 */
package com.brarorex.barista.web.orders.requests.dto

data class SimpleOptionDTO(val name: String)
