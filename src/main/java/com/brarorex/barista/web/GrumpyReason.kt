/*
 * Reason codes whose names travel as GrumpyResponse's reason string; UNSPECIFIED is the default.
 */
package com.brarorex.barista.web

enum class GrumpyReason {

    UNSPECIFIED,
    SANDBOX_ORDERS_LIMIT_REACHED,
    PUBLISHED_ROOMS_LIMIT_REACHED,
    ROOM_ALREADY_PUBLISHED,
    FILE_UPLOAD_EMPTY,
    FILE_UPLOAD_NAME_TOO_LONG,
    FILE_UPLOAD_TYPE_BLACKLISTED,
    ORDER_ALREADY_CHARGED

}
