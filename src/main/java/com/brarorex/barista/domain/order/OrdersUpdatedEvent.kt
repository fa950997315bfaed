package com.brarorex.barista.domain.order

/**
 * Published after a change to an order is committed; userId is the external id of the user who
 * made it.
 */
class OrdersUpdatedEvent(val userId: Long, val isCreated: Boolean) {
    val timestamp: Long = System.currentTimeMillis()
}
