/*
 * One print room entry for registration: display name, URL and type.
 */
package com.brarorex.barista.integration

data class PrintRoomRequest(
    val name: String,
    val url: String,
    @Suppress("unused")
    val type: String
)
