/*
 * Caches per-room HTML rendered from each room's Markdown details file, together with a log entry
 * recording the file and any error. importFor reads roomsConfigLocation/shortName/room-details.md,
 * renders it with CommonMark and stores both the HTML and the log entry under the room id. find
 * and importLog only read these in-memory maps, so nothing is available for a room until importFor
 * has run for it.
 */
package com.brarorex.barista.domain.room

import com.brarorex.barista.configuration.settings.ApplicationSettings
import com.brarorex.barista.domain.settings.LogEntry
import java.io.IOException
import java.nio.file.Files
import kotlin.text.Charsets
import org.commonmark.node.Node
import org.commonmark.parser.Parser
import org.commonmark.renderer.html.HtmlRenderer
import org.slf4j.LoggerFactory
import org.springframework.core.io.FileSystemResource
import org.springframework.core.io.Resource
import org.springframework.stereotype.Repository
import org.springframework.util.StringUtils

@Repository
class RoomDetailsRepository(private val settings: ApplicationSettings) {

    private val log = LoggerFactory.getLogger(RoomDetailsRepository::class.java)

    private val htmlRenderer: HtmlRenderer
    private val parser: Parser

    /**
     * Maps room id to rendered HTML. A room whose import failed maps to an empty string, while a
     * room never imported has no entry and find returns null.
     */
    private val detailsMap: MutableMap<Long, String>
    /**
     * Maps room id to the latest import outcome; each importFor call overwrites the previous
     * entry.
     */
    private val importLog: MutableMap<Long, LogEntry>

    init {
        htmlRenderer = HtmlRenderer.builder().build()
        parser = Parser.builder().build()
        detailsMap = mutableMapOf()
        importLog = mutableMapOf()
    }

    fun importLog(roomId: Long): LogEntry? {
        return importLog[roomId]
    }

    fun hasImportErrors(roomId: Long): Boolean {
        // True only when the last import recorded an error; false after a success and for rooms
        // never imported.
        return importLog(roomId)?.error != null
    }

    /**
     * Synchronized so that two imports never write the plain mutable maps at the same time.
     */
    @Synchronized
    fun importFor(room: Room) {
        val location: Resource = FileSystemResource(
                "${settings.roomsConfigLocation.file.path}/${room.shortName}/room-details.md"
        )
        var details = ""
        try {
            if (location.exists()) {
                log.info("Importing room details configuration from '{}'.", location)
                val contents = String(Files.readAllBytes(location.file.toPath()), Charsets.UTF_8)
                // A blank file only produces a warning; it still renders and is logged as a
                // success with no error.
                if (!StringUtils.hasText(contents)) log.warn("Room details configuration file has no content.")
                val document: Node = parser.parse(contents)
                details = htmlRenderer.render(document)
                // filename is the last path segment, room-details.md.
                importLog[room.id] = LogEntry(filename = location.filename!!, error = null)
                log.info("Imported room details configuration successfully:\n{}", details)
            } else {
                details = ""
                importLog[room.id] = LogEntry(
                        filename = location.filename!!,
                        error = "Configuration file is missing."
                )
                log.warn("Room details configuration '{}' is missing.", location)
            }
        } catch (e: IOException) {
            details = ""
            importLog[room.id] = LogEntry(
                    filename = location.filename!!,
                    error = e.message ?: "Configuration file cannot be read."
            )
            log.error("Unable to read room details configuration from '{}'.", location, e)
        }
        // Written on every handled path, so a failed reimport replaces previously imported HTML
        // with an empty string.
        detailsMap[room.id] = details
    }

    fun find(roomId: Long): String? {
        return detailsMap[roomId]
    }

}
