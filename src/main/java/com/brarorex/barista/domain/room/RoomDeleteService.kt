/*
 * Soft-deletes a room and then removes its configuration folder, both inside one transactional
 * method. process marks the room deleted and saves it before it touches the file system. A folder
 * that cannot be deleted therefore raises RoomDeleteException after save has already been called.
 */
package com.brarorex.barista.domain.room

import com.brarorex.barista.configuration.settings.ApplicationSettings
import java.io.IOException
import org.apache.commons.io.FileUtils
import org.slf4j.LoggerFactory
import org.springframework.stereotype.Service
import org.springframework.transaction.annotation.Transactional

@Service
class RoomDeleteService(
        private val roomRepository: RoomRepository,
        private val settings: ApplicationSettings,
) {

    private val log = LoggerFactory.getLogger(RoomDeleteService::class.java)

    @Transactional
    @Throws(RoomNotFoundException::class)
    fun process(id: Long) {
        val room = roomRepository.findRoom(id)
        if (room != null) {
            room.delete()
            roomRepository.save(room)
            // Runs after save but still inside the transaction.
            removeConfigurationFiles(room)
        } else {
            throw RoomNotFoundException("room not found with id = $id")
        }
    }

    private fun removeConfigurationFiles(room: Room) {
        // The folder is named by the room's short name, so room 3 maps to room-03 under the
        // configured rooms location.
        val roomFolder = settings.roomsConfigLocation.file.resolve(room.shortName)
        if (roomFolder.exists()) {
            try {
                log.debug("Deleting folder for {}.", room)
                FileUtils.deleteDirectory(roomFolder)
            } catch (e: IOException) {
                throw RoomDeleteException(e.message!!, e)
            }
        }
    }

}
