/*
 * Creates a room from a submit request in one transaction. It validates the request, saves the
 * room, fills a folder for the room from classpath templates, and then runs four importers. The
 * folder work in createConfiguration finishes before any importer is called.
 */
package com.brarorex.barista.domain.room

import com.brarorex.barista.configuration.settings.ApplicationSettings
import com.brarorex.barista.domain.deliveryoption.DeliveryOptionsImporter
import com.brarorex.barista.domain.orderstatus.OrderStatusImporter
import com.brarorex.barista.domain.product.importer.ProductsImporter
import mu.KotlinLogging
import org.springframework.core.io.ClassPathResource
import org.springframework.stereotype.Service
import org.springframework.transaction.annotation.Transactional
import java.io.File
import java.nio.file.Files
import java.nio.file.StandardCopyOption

@Service
class RoomSubmitService(
        private val roomRepository: RoomRepository,
        private val settings: ApplicationSettings,
        private val deliveryOptionsImporter: DeliveryOptionsImporter,
        private val orderStatusImporter: OrderStatusImporter,
        private val productsImporter: ProductsImporter,
        private val roomDetailsRepository: RoomDetailsRepository
) {

    private val log = KotlinLogging.logger {}
    private val roomTemplateFolder = ClassPathResource("room-template")

    /**
     * An invalid request throws before anything is saved. The disk writes are not part of the
     * transaction, so the folder and its files stay if a later step fails.
     */
    @Transactional
    @Throws(InvalidRoomException::class)
    fun process(request: RoomSubmitRequest): Room {
        request.validate()

        val room = Room(request)
        roomRepository.save(room)

        createConfiguration(room)

        deliveryOptionsImporter.importFor(room.id)
        orderStatusImporter.importFor(room)
        roomDetailsRepository.importFor(room)
        productsImporter.importFor(room)

        return room
    }

    private fun createConfiguration(room: Room) {
        // The folder is named by the room's short name under the configured rooms location; an
        // existing folder is reused, not cleared.
        val roomFolder = settings.roomsConfigLocation.file.resolve(room.shortName)
        if (!roomFolder.exists()) {
            log.debug("Creating folder for {}.", room)
            Files.createDirectories(roomFolder.toPath())
        }

        val productsFolder = roomFolder.resolve("products")
        if (!productsFolder.exists()) {
            // createDirectory is enough here because the room folder above it exists by this
            // point.
            Files.createDirectory(productsFolder.toPath())
        }

        copyConfigFile(roomFolder, "workflow.json")
        copyConfigFile(roomFolder, "room-details.md")
        copyConfigFile(roomFolder, "delivery-options.json")

        makeRoomConfigurationFilesWritable(roomFolder.toPath(), log)
    }

    private fun copyConfigFile(roomFolder: File, filename: String) {
        // For "workflow.json" this gives "room-template/workflow.json" on the classpath.
        // REPLACE_EXISTING overwrites a file of that name already in the folder, and use closes
        // the input stream even if the copy fails.
        val src = "${roomTemplateFolder.path}/$filename"
        val resource = ClassPathResource(src)
        val dest = roomFolder.resolve(filename).toPath()
        log.debug("Copying '{}' to '{}'.", src, dest.toFile().absolutePath)
        resource.inputStream.use { Files.copy(it, dest, StandardCopyOption.REPLACE_EXISTING) }
    }
}
