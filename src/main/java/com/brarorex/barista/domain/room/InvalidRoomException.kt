/*
 * Checked exception that always carries a non-null message.
 */
package com.brarorex.barista.domain.room

class InvalidRoomException(message: String) : Exception(message)
