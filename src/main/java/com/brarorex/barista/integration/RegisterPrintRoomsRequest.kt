/*
 * Collects print room entries into one registration request. The vararg array becomes
 * printRoomList, which toString prints.
 */
package com.brarorex.barista.integration

import com.google.common.base.MoreObjects

class RegisterPrintRoomsRequest(vararg printRooms: PrintRoomRequest) {

    @Suppress("unused")
    val printRoomList = printRooms.asList()

    override fun toString(): String {
        return MoreObjects.toStringHelper(this)
            .add("printRoomList", printRoomList)
            .toString()
    }
}
