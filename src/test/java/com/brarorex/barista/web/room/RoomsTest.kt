/*
 * Drives the room lifecycle through the HTTP API as operator and student: creating from a
 * template, renaming, deleting, publishing against a licence limit, and reloading each
 * configuration part. Rooms are created over HTTP, then edited on disk in their folder under
 * settings.roomsConfigLocation. A reload endpoint or a startup importer bean then has to run
 * before the API reflects the files. Licence answers are set on PrintServer, and a migration
 * function is run against the application context to check a one-time repair of room mail
 * settings. Most reads go through the sandbox list, which only operators may see.
 */
package com.brarorex.barista.web.room

import com.brarorex.barista.IntegrationTest
import com.brarorex.barista.PrintServer
import com.brarorex.barista.configuration.settings.ApplicationSettings
import com.brarorex.barista.domain.deliveryoption.DeliveryOptionsImporter
import com.brarorex.barista.domain.emailnotificationsettings.EmailNotificationType
import com.brarorex.barista.domain.orderstatus.OnStartupOrderStatusImporter
import com.brarorex.barista.domain.product.importer.OnStartupProductsImporter
import com.brarorex.barista.domain.room.OnStartupRoomDetailsImporter
import com.brarorex.barista.domain.room.RoomRepository
import com.brarorex.barista.migration.migrateEmailNotificationSettings
import com.fasterxml.jackson.databind.JsonNode
import org.assertj.core.api.Assertions.assertThat
import org.junit.Test
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.boot.test.web.client.TestRestTemplate
import org.springframework.context.ConfigurableApplicationContext
import org.springframework.http.HttpMethod
import org.springframework.http.HttpStatus
import java.io.File

class RoomsTest : IntegrationTest() {

    /**
     * Supplies the root of the room folders read by folder().
     */
    @Autowired
    private lateinit var settings: ApplicationSettings

    /**
     * Used to count rooms and to edit a room's stored mail settings directly, outside the API.
     */
    @Autowired
    private lateinit var roomRepository: RoomRepository

    /**
     * Source of the startup importer beans, and the argument handed to the mail settings
     * migration.
     */
    @Autowired
    private lateinit var context: ConfigurableApplicationContext

    @Test
    fun `creates a room with the template's configuration`() {
        val id = createRoom("Library")

        // A new room's folder holds exactly these four entries, and the API reports the template's
        // three statuses and one delivery option.
        assertThat(folder(id).list()).containsExactlyInAnyOrder("products", "workflow.json", "room-details.md", "delivery-options.json")
        assertThat(get("/api/rooms/$id/orderStatuses")["_embedded"]["orderStatuses"].map { it["name"].asText() })
            .containsExactly("New", "In Progress", "Completed")
        assertThat(get("/api/rooms/$id/deliveryOptions")["_embedded"]["deliveryOptions"].map { it["name"].asText() })
            .containsExactly("Pick up")
        val room = sandbox().single { it["id"].asLong() == id }
        assertThat(room["name"].asText()).isEqualTo("Library")
        // A new room counts neither published nor draft products.
        assertThat(room["productsPublishedCount"].asInt() + room["productsDraftCount"].asInt()).isZero()
        assertThat(room["hasConfigurationErrors"].asBoolean()).isFalse()
    }

    @Test
    fun `refuses blank names and unknown rooms`() {
        val operator = signedIn("operator")
        val id = createRoom("Annex")

        // Blank names, a single space included, are 400 for both create and rename, an unknown id
        // is 404, and a student may not create rooms; none of these may change the existing room's
        // name.
        assertThat(operator.postForEntity("/api/rooms", mapOf("name" to " "), String::class.java).statusCode)
            .isEqualTo(HttpStatus.BAD_REQUEST)
        assertThat(operator.postForEntity("/api/rooms/$id/name", mapOf("name" to ""), String::class.java).statusCode)
            .isEqualTo(HttpStatus.BAD_REQUEST)
        assertThat(operator.postForEntity("/api/rooms/999/name", mapOf("name" to "Lost"), String::class.java).statusCode)
            .isEqualTo(HttpStatus.NOT_FOUND)
        assertThat(signedIn("student").postForEntity("/api/rooms", mapOf("name" to "Mine"), String::class.java).statusCode)
            .isEqualTo(HttpStatus.FORBIDDEN)
        assertThat(sandbox().single { it["id"].asLong() == id }["name"].asText()).isEqualTo("Annex")
    }

    @Test
    fun `renames a room`() {
        val id = createRoom("Old name")

        assertThat(signedIn("operator").postForEntity("/api/rooms/$id/name", mapOf("name" to "New name"), String::class.java).statusCode)
            .isEqualTo(HttpStatus.OK)
        assertThat(sandbox().single { it["id"].asLong() == id }["name"].asText()).isEqualTo("New name")
    }

    @Test
    fun `deletes a room and its folder`() {
        val id = createRoom("Short-lived")

        assertThat(delete(id)).isEqualTo(HttpStatus.OK)
        assertThat(folder(id)).doesNotExist()
        assertThat(sandbox().map { it["id"].asLong() }).doesNotContain(id)
        // A second delete of the same id answers 404, since the room is already gone.
        assertThat(delete(id)).isEqualTo(HttpStatus.NOT_FOUND)
    }

    @Test
    fun `refuses to publish without a licence for rooms`() {
        val id = createRoom("Unlicensed")

        // This test sets no licence answer, so publishing is refused with a reason in the body and
        // the room stays in the sandbox.
        val response = publish(id, true)

        assertThat(response.statusCode).isEqualTo(HttpStatus.UNPROCESSABLE_ENTITY)
        assertThat(response.body!!["reason"].asText()).isEqualTo("PUBLISHED_ROOMS_LIMIT_REACHED")
        assertThat(sandbox().map { it["id"].asLong() }).contains(id)
    }

    @Test
    fun `publishes as many rooms as the licence allows`() {
        val first = createRoom("First")
        val second = createRoom("Second")
        // One more than the rooms findRooms(true) returns, so exactly one more room can be
        // published: 2 found gives a limit of 3, which first fills.
        val allowed = roomRepository.findRooms(true).size + 1
        PrintServer.answer("GET /api/internal/license", mapOf("licensed" to true, "extras" to mapOf("extra-job-ticketing-rooms" to allowed)))

        assertThat(publish(first, true).statusCode).isEqualTo(HttpStatus.OK)
        // Once published, the room appears in the list students get.
        assertThat(rooms(signedIn("student"), "/api/rooms").map { it["id"].asLong() }).contains(first)
        assertThat(publish(second, true).body!!["reason"].asText()).isEqualTo("PUBLISHED_ROOMS_LIMIT_REACHED")
        // At this point both the limit and the already-published rule apply, and the
        // already-published reason is the one returned.
        assertThat(publish(first, true).body!!["reason"].asText()).isEqualTo("ROOM_ALREADY_PUBLISHED")

        // Unpublishing keeps the room in the sandbox, so both rooms are still listed.
        assertThat(publish(first, false).statusCode).isEqualTo(HttpStatus.OK)
        assertThat(sandbox().map { it["id"].asLong() }).contains(first, second)
        assertThat(signedIn("student").getForEntity("/api/rooms/sandbox", String::class.java).statusCode)
            .isEqualTo(HttpStatus.FORBIDDEN)
    }

    @Test
    fun `shows room details as HTML and reloads them`() {
        val id = createRoom("Details")
        assertThat(details(id)).contains("<h1>Welcome</h1>")

        // The file is replaced on disk, and the reload below makes details return its HTML.
        File(folder(id), "room-details.md").writeText("# Opening hours\n\n*Mondays*")
        reload(id, "roomDetails")

        assertThat(details(id)).isEqualTo("<h1>Opening hours</h1>\n<p><em>Mondays</em></p>\n")
        assertThat(get("/api/rooms/$id/roomDetailsImportLog")["error"].isNull).isTrue()
    }

    @Test
    fun `reloads an edited workflow`() {
        val id = createRoom("Workflow")
        File(folder(id), "workflow.json").writeText("""[{"name": "New", "type": "New", "charging": false},
            {"name": "Printed", "type": "InProgress", "charging": true}, {"name": "Completed", "type": "Completed", "charging": false}]""")

        reload(id, "orderStatuses")

        assertThat(get("/api/rooms/$id/orderStatuses")["_embedded"]["orderStatuses"].map { it["name"].asText() })
            .containsExactly("New", "Printed", "Completed")
    }

    @Test
    fun `logs errors of broken files on reload and keeps what was imported before`() {
        val id = createRoom("Broken")
        // Each part's file is broken in its own way; see breakFiles.
        breakFiles(id)

        // The reload helper asserts 200, so every reload must still succeed even though its file
        // is broken.
        listOf("products", "orderStatuses", "roomDetails", "deliveryOptions").forEach { reload(id, it) }

        assertThat(get("/api/rooms/$id/productsLog").single()["error"].asText()).isNotBlank()
        assertThat(get("/api/rooms/$id/orderStatusesLog")["error"].asText()).contains("'Completed'")
        assertThat(get("/api/rooms/$id/deliveryOptionsImportLog")["error"].asText()).contains("duplicated")
        // A deleted room-details.md is reported as a missing file rather than as empty details.
        assertThat(get("/api/rooms/$id/roomDetailsImportLog")["error"].asText()).isEqualTo("Configuration file is missing.")
        assertThat(sandbox().single { it["id"].asLong() == id }["hasConfigurationErrors"].asBoolean()).isTrue()
        // The three statuses and one delivery option from creation survive the failed reloads.
        assertThat(get("/api/rooms/$id/orderStatuses")["_embedded"]["orderStatuses"]).hasSize(3)
        assertThat(get("/api/rooms/$id/deliveryOptions")["_embedded"]["deliveryOptions"]).hasSize(1)
        assertThat(signedIn("operator").getForEntity("/api/rooms/999/settings/products/reload", String::class.java).statusCode)
            .isEqualTo(HttpStatus.NOT_FOUND)
    }

    @Test
    fun `imports every room's files at start`() {
        val id = createRoom("Restarted")
        breakFiles(id)

        // The startup importers are run by hand after the files are broken, and each is expected
        // to leave an error in this room's log.
        context.getBean(OnStartupProductsImporter::class.java).importAll()
        context.getBean(OnStartupOrderStatusImporter::class.java).importAll()
        context.getBean(OnStartupRoomDetailsImporter::class.java).importAll()
        context.getBean(DeliveryOptionsImporter::class.java).importAll()

        listOf("productsLog", "orderStatusesLog", "deliveryOptionsImportLog", "roomDetailsImportLog").forEach {
            // findValue searches the whole tree, so the array-shaped productsLog and the
            // object-shaped logs are checked the same way.
            assertThat(get("/api/rooms/$id/$it").findValue("error").isNull).describedAs(it).isFalse()
        }
    }

    @Test
    fun `gives rooms made before per-room mail settings the missing ones, once`() {
        val id = createRoom("Legacy")
        // Strips every mail setting except CUSTOMER_ORDER_SUBMITTED, leaving the room with a
        // single setting type.
        roomRepository.save(roomRepository.findById(id).get().apply {
            emailNotificationSettings.removeIf { it.type != EmailNotificationType.CUSTOMER_ORDER_SUBMITTED }
        })

        // Run twice: containsExactly below fails on any duplicate, so the second run must add
        // nothing.
        migrateEmailNotificationSettings(context)
        migrateEmailNotificationSettings(context)

        val settings = roomRepository.findById(id).get().emailNotificationSettings
        assertThat(settings.map { it.type }).containsExactly(*EmailNotificationType.values())
        // Only the kept setting stays enabled, and the settings the migration adds are expected
        // disabled.
        assertThat(settings.filter { it.enabled }.map { it.type }).containsExactly(EmailNotificationType.CUSTOMER_ORDER_SUBMITTED)
    }

    /**
     * Expects 201 and reads the new id from the last path segment of the Location header, e.g.
     * /api/rooms/7 gives 7.
     */
    private fun createRoom(name: String): Long {
        val response = signedIn("operator").postForEntity("/api/rooms", mapOf("name" to name), String::class.java)
        assertThat(response.statusCode).isEqualTo(HttpStatus.CREATED)
        return response.headers.location!!.path.substringAfterLast('/').toLong()
    }

    /**
     * Folder names zero-pad the id to at least two digits, e.g. id 7 gives room-07 and id 123
     * gives room-123.
     */
    private fun folder(id: Long) = File(settings.roomsConfigLocation.file, "room-%02d".format(id))

    /**
     * Breaks each of the four parts differently: unparsable product JSON, a workflow with no
     * Completed status, delivery options whose names differ only in case, and a deleted
     * room-details.md.
     */
    private fun breakFiles(id: Long) {
        File(folder(id), "products/broken.json").writeText("{")
        File(folder(id), "workflow.json").writeText("""[{"name": "New", "type": "New", "charging": false}]""")
        File(folder(id), "delivery-options.json").writeText(
            """[{"name": "Post", "description": "By post"}, {"name": "post", "description": "Again"}]""")
        File(folder(id), "room-details.md").delete()
    }

    /**
     * Always reads as operator and fails the test on an empty body through the non-null assertion.
     */
    private fun get(path: String) = signedIn("operator").getForObject(path, JsonNode::class.java)!!

    /**
     * path() yields a missing node instead of null, so a response without _embedded or rooms gives
     * an empty list.
     */
    private fun rooms(user: TestRestTemplate, path: String) =
        user.getForObject(path, JsonNode::class.java)!!.path("_embedded").path("rooms").toList()

    private fun sandbox() = rooms(signedIn("operator"), "/api/rooms/sandbox")

    /**
     * Read as a student and kept as a raw string so the rendered HTML can be compared exactly.
     */
    private fun details(id: Long) = signedIn("student").getForObject("/api/rooms/$id/details", String::class.java)

    /**
     * Asserts 200 itself, so callers only pass the part name used in the URL.
     */
    private fun reload(id: Long, part: String) =
        assertThat(signedIn("operator").getForEntity("/api/rooms/$id/settings/$part/reload", String::class.java).statusCode)
            .isEqualTo(HttpStatus.OK)

    private fun publish(id: Long, published: Boolean) =
        signedIn("operator").postForEntity("/api/rooms/$id/published", mapOf("published" to published), JsonNode::class.java)

    private fun delete(id: Long) = signedIn("operator")
        .exchange("/api/rooms/$id", HttpMethod.DELETE, null, String::class.java).statusCode
}
