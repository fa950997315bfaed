/*
 * Builds each room's delivery options from a JSON file in that room's folder under the configured
 * rooms location. It stores them in the delivery option repository and keeps a log entry per room
 * recording the outcome. importAll runs once after construction for every room, and importFor
 * reloads a single room. Both parse first, then write the options and the log entry together under
 * one lock. A failed parse still saves an empty list for the room, with the error in its log
 * entry, which importLog and hasImportErrors read back.
 */
package com.brarorex.barista.domain.deliveryoption

import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.ObjectMapper
import com.brarorex.barista.configuration.settings.ApplicationSettings
import com.brarorex.barista.domain.room.Room
import com.brarorex.barista.domain.room.RoomRepository
import com.brarorex.barista.domain.settings.LogEntry
import java.io.File
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import javax.annotation.PostConstruct
import org.slf4j.LoggerFactory
import org.springframework.stereotype.Component

/**
 * Looked up as the room's shortName folder plus this name, and recorded as the filename in every
 * log entry.
 */
private const val CONFIGURATION_FILENAME = "delivery-options.json"

@Component
open class DeliveryOptionsImporter(
        private val settings: ApplicationSettings,

        private val roomRepository: RoomRepository,

        private val deliveryOptionRepository: DeliveryOptionRepository,

        private val mapper: ObjectMapper
) {

    private val log = LoggerFactory.getLogger(DeliveryOptionsImporter::class.java)

    /**
     * Key: room id.
     */
    private val importLog = ConcurrentHashMap<Long, LogEntry>()

    @PostConstruct
    fun importAll() {
        // Parsing happens outside the lock, so file reads do not hold it; each room id maps to its
        // (options, log entry) pair.
        val imported = roomRepository.findRooms()
                .associate { it.id to parseConfigurationFileFor(it) }

        // Saving and logging under the same lock keeps a concurrent importFor from interleaving
        // its repository and log writes with these.
        synchronized(this) {
            deliveryOptionRepository.save(imported.mapValues { it.value.first })
            importLog.putAll(imported.mapValues { it.value.second })
        }
    }

    fun importFor(roomId: Long) {
        val room = roomRepository.findRoom(roomId)!!
        val (deliveryOptions, logEntry) = parseConfigurationFileFor(room)

        synchronized(this) {
            deliveryOptionRepository.save(roomId, deliveryOptions)
            importLog[roomId] = logEntry
        }
    }

    fun importLog(roomId: Long): LogEntry? {
        return importLog[roomId]
    }

    fun hasImportErrors(roomId: Long): Boolean {
        // True only when the room has a log entry and that entry carries an error; a room never
        // imported gives false.
        return importLog(roomId)?.error != null
    }

    private fun parseConfigurationFileFor(room: Room): Pair<List<DeliveryOption>, LogEntry> {
        val configFile = try {
            File(settings.roomsConfigLocation.file, room.shortName + "/$CONFIGURATION_FILENAME")
        } catch (e: IOException) {
            log.warn("'{}' directory is missing.", settings.roomsConfigLocation)
            return Pair(emptyList(), importError("Configuration file is missing"))
        }

        if (!configFile.exists()) {
            log.warn("Delivery options configuration '{}' is missing.", configFile)
            return Pair(emptyList(), importError("Configuration file is missing"))
        }

        return try {
            log.info("Importing delivery options from '${configFile.absolutePath}'")

            val contentType = mapper.typeFactory.constructCollectionType(List::class.java, DeliveryOption::class.java)
            val options: List<DeliveryOption> = mapper.readerFor(contentType).readValue(configFile)
            if (options.isEmpty()) {
                log.warn("No delivery options defined for {}.", room)
                Pair(emptyList(), importError("Configuration files has no delivery options defined."))
            } else if (!namesAreUnique(options)) {
                log.warn("Delivery options for {} has duplicated 'name' values.", room)
                Pair(emptyList(), importError("Configuration file has duplicated 'name' values."))
            } else {
                Pair(options, importSuccess())
            }
        } catch (e: JsonProcessingException) {
            log.warn("Delivery options for {} has invalid content.", room, e)
            Pair(emptyList(), importError("Configuration file has invalid content.", e))
        } catch (e: IOException) {
            log.warn("Delivery options for {} cannot be read.", room, e)
            Pair(emptyList(), importError("Configuration file cannot be read.", e))
        }
    }

    private fun namesAreUnique(deliveryOptions: List<DeliveryOption>): Boolean {
        val uniqueNames = HashSet<String>()
        // Names are compared case-insensitively, so "Pickup" and "pickup" count as duplicates: the
        // set rejects the second add and the filtered list comes out one shorter.
        val uniqueEntries = deliveryOptions.filter { uniqueNames.add(it.name.toLowerCase()) }
        return uniqueEntries.size == deliveryOptions.size
    }

    private fun importSuccess(): LogEntry {
        return LogEntry(filename = CONFIGURATION_FILENAME, error = null)
    }

    private fun importError(message: String, e: Exception? = null): LogEntry {
        if (e == null) return LogEntry(filename = CONFIGURATION_FILENAME, error = message)

        // Uses the cause's message when there is a cause, else the exception's own, appended after
        // the fixed message.
        val reason = e.cause ?: e
        return LogEntry(filename = CONFIGURATION_FILENAME, error = message + ": " + reason.message)
    }

}
