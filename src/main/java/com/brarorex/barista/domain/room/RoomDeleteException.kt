package com.brarorex.barista.domain.room

import java.io.IOException

/**
 * The room's configuration folder could not be removed.
 */
class RoomDeleteException(message: String, cause: IOException) : RuntimeException(message, cause)
