/*
 * Looks up a room by id inside a transaction and returns that room's sorted set of email
 * notification settings, throwing RoomNotFound when no room has the id.
 */
package com.brarorex.barista.domain.emailnotificationsettings

import com.brarorex.barista.domain.room.RoomRepository
import java.util.SortedSet
import javax.transaction.Transactional
import org.springframework.stereotype.Service

@Service
class EmailNotificationSettingsService(private val roomRepository: RoomRepository) {
    @Transactional
    @Throws(RoomNotFound::class)
    fun process(roomId: Long): SortedSet<EmailNotificationSettings> =
        roomRepository.findById(roomId)
            .orElseThrow { RoomNotFound() }
            .emailNotificationSettings

    class RoomNotFound : Exception()
}
