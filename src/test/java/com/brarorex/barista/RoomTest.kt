package com.brarorex.barista

import com.brarorex.barista.configuration.settings.ApplicationSettings
import com.brarorex.barista.domain.room.RoomRepository
import com.fasterxml.jackson.databind.JsonNode
import org.assertj.core.api.Assertions.assertThat
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.http.HttpStatus
import java.io.File

/**
 * An [IntegrationTest] on a room of its own, made by the operator through the API; the test
 * writes the room's configuration files and reloads them as an operator would.
 */
abstract class RoomTest : IntegrationTest() {

    @Autowired
    private lateinit var settings: ApplicationSettings

    @Autowired
    private lateinit var rooms: RoomRepository

    protected val operator by lazy { signedIn("operator") }

    protected val roomId: Long by lazy {
        operator.postForLocation("/api/rooms", mapOf("name" to "Room of ${javaClass.simpleName}")).path.substringAfterLast('/').toLong()
    }

    private val folder by lazy { File(settings.roomsConfigLocation.file, rooms.findRoom(roomId)!!.shortName) }

    /** Writes a file of the room's configuration folder, e.g. `products/poster.json`. */
    protected fun write(path: String, text: String) = File(folder, path).writeText(text.trimIndent())

    /** Puts the products of src/test/resources/products (Booklet, published; Sign, a draft) into the room. */
    protected fun writeProducts() {
        File(javaClass.getResource("/products")!!.toURI()).copyRecursively(File(folder, "products"))
        reload("products")
    }

    /**
     * Submits the student's order of a product of the room, the Booklet of [writeProducts] unless
     * named, with [more] fields such as its job files, and gives its id.
     */
    protected fun submitOrder(productName: String = "Booklet", more: Map<String, Any> = emptyMap()): Long {
        val submitted = signedIn("student").postForEntity("/api/rooms/$roomId/orders", mapOf("title" to "Thesis",
            "chargeAccount" to mapOf("id" to 1003, "type" to "PERSONAL"), "deliveryOptionName" to "Pick up",
            "deliveryOptionDescription" to "At the desk", "physicalCopySupplied" to false, "productName" to productName
        ) + more, JsonNode::class.java)
        assertThat(submitted.statusCode).isEqualTo(HttpStatus.CREATED)
        return submitted.body!!["id"].asLong()
    }

    /** Reloads one part of the room's configuration: `products`, `orderStatuses` or `deliveryOptions`. */
    protected fun reload(part: String) {
        operator.getForEntity("/api/rooms/$roomId/settings/$part/reload", String::class.java)
    }

    /** GETs `/api/rooms/{roomId}/<path>` as the given user. */
    protected fun get(path: String, user: String = "operator"): JsonNode =
        signedIn(user).getForEntity("/api/rooms/$roomId/$path", JsonNode::class.java).body!!
}
