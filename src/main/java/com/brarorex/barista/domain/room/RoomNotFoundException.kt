/*
 * Thrown when no non-deleted room matches the given id.
 */
package com.brarorex.barista.domain.room

class RoomNotFoundException(message: String?) : Exception(message)
