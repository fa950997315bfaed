/*
 * Request body that sets a room's published flag.
 */
package com.brarorex.barista.domain.room

data class RoomPublishRequest(
    val published: Boolean,
)
