/*
 * Constants for the room with id 1, whose short name matches what Room derives from that id.
 */
package com.brarorex.barista.domain.room

object DefaultRoom {

    const val ID = 1L

    const val SHORT_NAME = "room-01"

}
