/*
 * Keeps at most as many rooms published as the license allows and saves the others as unpublished.
 */
package com.brarorex.barista.domain.room

import com.brarorex.barista.integration.domain.License
import mu.KotlinLogging
import org.springframework.stereotype.Service

private val log = KotlinLogging.logger {}

@Service
class UnpublishUnlicencedRoomsService(
    private val roomRepository: RoomRepository
) {

    fun process(license: License) {
        log.info { "Checking number of published rooms with the license." }

        val rooms = roomRepository.findRooms(true)
        val published = rooms.size
        // With 5 published rooms and license.rooms = 3, this is 2. A license covering at least as
        // many rooms as are published gives zero or less, and nothing changes.
        val unlicensed = published - license.rooms

        if (unlicensed <= 0) {
            log.info { "All published rooms are licensed." }
        } else {
            // oldest published first, then by id; the first license.rooms rooms stay published
            val unpublished = rooms.sortedWith(compareBy<Room> { it.lastPublishedOn }.thenBy { it.id })
                .drop(license.rooms)
                .map {
                    // The block returns the room after unpublishing it, so the list holds exactly
                    // the rooms past the license limit.
                    it.updatePublished(false)
                    it
                }

            roomRepository.saveAll(unpublished)

            log.info { "There were $unlicensed unlicensed rooms out of $published published. " +
                        "The following have been moved to sandbox: $unpublished" }
        }
    }
}
