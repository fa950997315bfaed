/*
 * Imports a room's workflow.json list of order statuses and merges it into the room's stored
 * statuses within one transaction. importFor builds the file path from the rooms configuration
 * location and the room's short name. It parses and validates the list, then loads the existing
 * statuses and matches them by case-insensitive name. Matches are updated, unmatched configured
 * entries are created, and unmatched existing ones are marked deleted; all are renumbered and
 * saved. Each outcome, as the file name plus an error message (null on success), is kept per room
 * id in memory and read by importLog and hasImportErrors.
 */
package com.brarorex.barista.domain.orderstatus

import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import com.google.common.base.MoreObjects
import com.brarorex.barista.configuration.settings.ApplicationSettings
import com.brarorex.barista.domain.orderstatus.OrderStatusType.Completed
import com.brarorex.barista.domain.orderstatus.OrderStatusType.New
import com.brarorex.barista.domain.room.Room
import com.brarorex.barista.domain.settings.LogEntry
import org.slf4j.LoggerFactory
import org.springframework.core.io.FileSystemResource
import org.springframework.core.io.Resource
import org.springframework.stereotype.Component
import org.springframework.transaction.annotation.Transactional
import org.springframework.transaction.interceptor.TransactionAspectSupport
import java.io.IOException
import java.nio.charset.StandardCharsets
import java.nio.file.Files

// Position given to deleted statuses so they are placed after all active ones.
private const val DELETED_POSITION = 1_000_000

@Component
class OrderStatusImporter(
        private val settings: ApplicationSettings,
        private val repository: OrderStatusRepository,
        private val mapper: ObjectMapper
) {

    private val log = LoggerFactory.getLogger(OrderStatusImporter::class.java)

    /**
     * Holds only the latest outcome per room id, and each importFor call replaces it; it is not
     * persisted.
     */
    private val importLog: MutableMap<Long, LogEntry> = mutableMapOf()

    fun importLog(roomId: Long): LogEntry? = importLog[roomId]

    /**
     * False both when the last import succeeded and when no import has run for the room yet.
     */
    fun hasImportErrors(roomId: Long): Boolean = importLog(roomId)?.error != null

    /**
     * Imports run one at a time on this instance, and every status change and save from the merge
     * shares the transaction that the catch block can mark rollback-only.
     */
    @Transactional
    @Synchronized
    fun importFor(room: Room) {
        val configLocation = FileSystemResource(
                "${settings.roomsConfigLocation.file.path}/${room.shortName}/workflow.json")

        try {
            if (configLocation.exists()) {
                val configured = readConfigured(configLocation)
                configured.validate()
                val existing = readExisting(room)
                repository.saveAll(merge(room, configured, existing))
                // A null error message marks a successful import.
                this.importLog[room.id] = LogEntry(configLocation.filename!!, null)
            } else {
                this.importLog[room.id] = LogEntry(configLocation.filename!!, "Configuration file is missing.")
                log.warn("Workflow configuration '{}' is missing.", configLocation)
            }
        } catch (e: Exception) {
            // Prefers the wrapped cause, so a read failure reports the underlying IOException
            // message, while validation errors, which carry no cause, report their own text.
            val cause = e.cause ?: e
            this.importLog[room.id] = LogEntry(configLocation.filename!!, cause.message)
            // Statuses already updated by this import are rolled back with it, not saved.
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly()
            log.error(e.message, e.cause)
        }
    }

    /**
     * A serialization failure while logging becomes an IllegalStateException, which importFor
     * records like any other import error.
     */
    private fun readExisting(room: Room): List<OrderStatus> {
        val existing = repository.findByRoom(room.id)
        try {
            log.info("Existing order statuses:\n{} ", mapper.writerWithDefaultPrettyPrinter().writeValueAsString(existing))
        } catch (e: JsonProcessingException) {
            throw IllegalStateException("Unexpected error.", e)
        }
        return existing
    }

    /**
     * The file is read twice: once as UTF-8 text for the log, and once by the mapper to build the
     * typed list.
     */
    private fun readConfigured(configLocation: Resource): List<ConfiguredOrderStatus> {
        try {
            val configurationFile = configLocation.file
            val content = String(Files.readAllBytes(configurationFile.toPath()), StandardCharsets.UTF_8)
            log.info("Importing workflow configuration from '{}'. Content:\n{}",
                    configLocation.file.absolutePath, content)
            return mapper.readValue(configurationFile,
                    object : TypeReference<List<ConfiguredOrderStatus>>() {})
        } catch (e: IOException) {
            throw IllegalStateException("Workflow configuration file cannot be read.", e)
        }
    }

    /**
     * Configured statuses come first in file order, followed by the deleted ones, and this order
     * decides the positions.
     */
    private fun merge(room: Room, configured: List<ConfiguredOrderStatus>, existing: List<OrderStatus>): List<OrderStatus> {
        val newOrUpdated = addedAndRetained(room, configured, existing)
        val deleted = deletedFromConfiguration(configured, existing)
        val merged = newOrUpdated + deleted
        updatePositions(merged)
        return merged
    }

    class ConfiguredOrderStatus(
            name: String,
            val type: OrderStatusType,
            val charging: Boolean
    ) {
        /**
         * Trimmed so that uniqueness checks and matching against stored names ignore surrounding
         * whitespace.
         */
        val name: String = name.trim()

        override fun toString() = MoreObjects.toStringHelper(this)
                .add("name", name)
                .add("type", type)
                .add("charging", charging)
                .toString()
    }

    private fun List<ConfiguredOrderStatus>.validate() {
        validateNamesAreUnique()
        validateAtLeastOneNewStatus()
        validateAtLeastOneCompletedStatus()
    }

    private fun List<ConfiguredOrderStatus>.validateNamesAreUnique() {
        // Names are compared lowercased, so "Ready" and " ready " both become "ready", giving 1
        // distinct name for 2 entries and causing a failure.
        val distinctStatuses = this.map { status -> status.name.toLowerCase() }.distinct()
        if (distinctStatuses.count() < this.count()) {
            throw IllegalStateException("Workflow configuration file must not contain statuses"
                + " with the same name (case insensitive).")
        }
    }

    private fun List<ConfiguredOrderStatus>.validateAtLeastOneNewStatus() {
        val hasNewStatus = this.any { status -> status.type == New }
        if (hasNewStatus.not()) {
            throw IllegalStateException("Workflow configuration file must contain at least one 'New' status.")
        }
    }

    private fun List<ConfiguredOrderStatus>.validateAtLeastOneCompletedStatus() {
        val hasCompleted = this.any { status -> status.type == Completed }
        if (hasCompleted.not()) {
            throw IllegalStateException("Workflow configuration file must contain at least one 'Completed' status.")
        }
    }

    private fun addedAndRetained(room: Room, configured: List<ConfiguredOrderStatus>, existing: List<OrderStatus>)
            = configured.map { cfg -> createNewOrUpdateExisting(room, cfg, existing) }

    private fun createNewOrUpdateExisting(room: Room, configured: ConfiguredOrderStatus,
                                          existing: List<OrderStatus>): OrderStatus {
        // A case-insensitive match, so a configured "ready" updates a stored "Ready" and its name
        // is rewritten to the configured spelling.
        val existingStatus = existing.firstOrNull { status -> status.name.equals(configured.name, true) }
        existingStatus?.let {
            updateExistingStatus(it, configured)
            return it
        }
        return createNewStatus(room, configured)
    }

    private fun createNewStatus(room: Room, configured: ConfiguredOrderStatus): OrderStatus {
        try {
            return OrderStatus(room, configured.name, configured.type, configured.charging)
        } catch (e: InvalidOrderStatusException) {
            throw IllegalStateException(String.format("Cannot create status form %s.", configured))
        }
    }

    private fun updateExistingStatus(existing: OrderStatus, configured: ConfiguredOrderStatus) {
        try {
            existing.update(configured.name, configured.type, configured.charging)
            // Restores a status that an earlier import marked deleted once its name appears in the
            // configuration again.
            existing.undelete()
        } catch (e: InvalidOrderStatusException) {
            throw IllegalStateException(String.format("Cannot update %s with %s.", existing, configured))
        }
    }

    /**
     * Existing statuses whose names match no configured entry are marked deleted as a side effect
     * before being returned, so merge saves them in that state.
     */
    private fun deletedFromConfiguration(configured: List<ConfiguredOrderStatus>, existing: List<OrderStatus>)
            = existing.filter { status -> configured.none { cfg -> cfg.name.equals(status.name, true) } }
            .also { deleted -> deleted.forEach { it.delete() } }

    private fun updatePositions(merged: List<OrderStatus>) {
        for (i in 0 until merged.size) {
            val status = merged[i]
            // For example, configured A, B and C plus a removed D merge to [A, B, C, D], which
            // receive positions 1, 2 and 3, while D gets DELETED_POSITION.
            val position = if (status.isDeleted) DELETED_POSITION else i + 1
            status.changePosition(position)
        }
    }
}
