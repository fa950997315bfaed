/*
 * Wraps one Long id; as a data class, equality and hashing depend on that id alone.
 */
package com.brarorex.barista.web.orders.requests

data class ChangeOrderStatusRequest(val id: Long)
