/*
 * Checks which order mails the running server sends, to whom and with what text, and how operators
 * read, change and preview a room's mail settings for each notification type. Each test starts
 * from an opened Mailbox and the room's products, drives orders with submitOrder and changeStatus,
 * and counts the mails that arrive with Mailbox.received. The settings come from the HAL list that
 * settings fetches on every call: settingsOf picks one entry by its type and update posts to that
 * entry's self link as a chosen user. The last test has PrintServer hand out a local socket that
 * never replies as the SSL mail server, and calls EmailSender directly.
 */
package com.brarorex.barista.web.emailnotificationsettings

import com.brarorex.barista.Mailbox
import com.brarorex.barista.Mailbox.body
import com.brarorex.barista.PrintServer
import com.brarorex.barista.RoomTest
import com.brarorex.barista.domain.emailnotification.EmailNotification
import com.brarorex.barista.domain.emailnotification.EmailSender
import com.fasterxml.jackson.databind.JsonNode
import org.assertj.core.api.Assertions.assertThat
import org.assertj.core.api.Assertions.assertThatThrownBy
import org.junit.Before
import org.junit.Test
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.boot.web.server.LocalServerPort
import org.springframework.http.HttpStatus
import java.net.ServerSocket
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit.SECONDS

class EmailNotificationsTest : RoomTest() {

    /**
     * Port that the server listens on; it goes into the order link that the submit mail must
     * carry.
     */
    @LocalServerPort
    private var port = 0

    /**
     * Used only by the SSL test, which sends a mail directly rather than through an order.
     */
    @Autowired
    private lateinit var sender: EmailSender

    @Before
    fun open() {
        // Opened before each test so the mail counts below hold only this test's mails; the status
        // test opens it again after the submit mail for the same reason.
        Mailbox.open()
        // Every order and subject here names the Booklet, so the room's products must exist before
        // submitOrder.
        writeProducts()
    }

    /**
     * Fetched again on each call, so reads made after an update show the stored state.
     */
    private fun settings() = get("emailNotificationSettings")["_embedded"]["emailNotificationSettings"]

    /**
     * first throws NoSuchElementException if the room has no setting of that type.
     */
    private fun settingsOf(type: String) = settings().first { it["type"].asText() == type }

    private fun settingsId(type: String) = settingsOf(type)["id"].asLong()

    /** Posts the change to the self link of the room's settings of the given type. */
    private fun update(type: String, change: Map<String, Any>, user: String = "operator") =
        signedIn(user).postForEntity(settingsOf(type)["_links"]["self"]["href"].asText(), change, String::class.java).statusCode

    /**
     * Picks the status by its type, such as "InProgress", rather than by its display name.
     */
    private fun changeStatus(orderId: Long, type: String) {
        val status = get("orderStatuses")["_embedded"]["orderStatuses"].first { it["type"].asText() == type }["id"].asLong()
        // Asserting 200 here makes a refused move fail the test at once instead of showing up
        // later as a missing mail.
        assertThat(operator.postForEntity("/api/orders/$orderId/status", mapOf("id" to status), String::class.java).statusCode)
            .isEqualTo(HttpStatus.OK)
    }

    @Test
    fun `submitting an order mails its owner`() {
        val orderId = submitOrder()

        // single() also checks that exactly one mail arrived.
        val mail = Mailbox.received(1).single()
        assertThat(mail.allRecipients.map { it.toString() }).containsExactly("demo.user+3@example.com")
        assertThat(mail.from.map { it.toString() }).containsExactly("print-room@example.com")
        assertThat(mail.subject).isEqualTo("Your Booklet order has been submitted to Room of EmailNotificationsTest.")
        // The link joins the port, the room id and the order id; it must appear in both the text
        // and the HTML part.
        val link = "http://localhost:$port/customer/rooms/$roomId/orders/$orderId"
        // The plain text part is compared whole, while the HTML part is only searched for the
        // sentence and the anchor.
        assertThat(mail.body("text/plain")).isEqualTo(
            "Hi, there!\n\nYour Room of EmailNotificationsTest order of Booklet has been submitted.\n\nView Order: $link\n")
        assertThat(mail.body("text/html")).contains("Your Room of EmailNotificationsTest order of Booklet has been submitted.</p>")
            .contains("<a href=\"$link\">View Order</a>")
    }

    @Test
    fun `mails the owner when an order moves from New to InProgress and into Completed, and on no other change`() {
        val orderId = submitOrder()
        // Takes the submit mail out of the count before the status moves are checked.
        Mailbox.received(1)
        Mailbox.open()

        changeStatus(orderId, "InProgress")
        Mailbox.received(1)
        // Going back to New mails nobody, but New straight to Completed does, which makes two
        // mails so far.
        changeStatus(orderId, "New")
        changeStatus(orderId, "Completed")
        Mailbox.received(2)
        // Completed back to InProgress does not start from New, so it sends nothing; the move into
        // Completed after it gives the third subject.
        changeStatus(orderId, "InProgress")
        changeStatus(orderId, "Completed")

        assertThat(Mailbox.received(3).map { it.subject }).containsExactly(
            "Your Room of EmailNotificationsTest order of Booklet is now in progress.",
            "Your Room of EmailNotificationsTest order of Booklet has been completed.",
            "Your Room of EmailNotificationsTest order of Booklet has been completed.")
    }

    @Test
    fun `sends no order mail of a type the room turned off`() {
        // Turning off the submit and in-progress types leaves only the completed type on, so one
        // mail is expected.
        assertThat(update("CUSTOMER_ORDER_SUBMITTED", mapOf("enabled" to false))).isEqualTo(HttpStatus.OK)
        assertThat(update("CUSTOMER_ORDER_STATUS_IN_PROGRESS", mapOf("enabled" to false))).isEqualTo(HttpStatus.OK)

        val orderId = submitOrder()
        changeStatus(orderId, "InProgress")
        changeStatus(orderId, "Completed")

        assertThat(Mailbox.received(1).map { it.subject }).containsExactly("Your Room of EmailNotificationsTest order of Booklet has been completed.")
    }

    @Test
    fun `an operator reads and changes a room's mail settings, every type enabled at first`() {
        // All four types are listed in this order, each of them enabled.
        assertThat(settings().map { it["type"].asText() to it["enabled"].asBoolean() }).containsExactly(
            "CUSTOMER_ORDER_SUBMITTED" to true, "CUSTOMER_ORDER_STATUS_IN_PROGRESS" to true,
            "CUSTOMER_ORDER_STATUS_COMPLETED" to true, "CUSTOMER_RECEIVED_OPERATOR_COMMENT" to true)
        settings().forEach { assertThat(it["_links"]["self"]["href"].asText()).endsWith("/api/emailNotificationSettings/${it["id"].asLong()}") }

        // The escaped dollar keeps "$customerName" as literal text, and the check below expects it
        // stored unexpanded.
        val change = mapOf("enabled" to false, "subject" to "Got it", "message" to "Thanks, \$customerName.", "actionLinkText" to "Open")
        assertThat(update("CUSTOMER_ORDER_SUBMITTED", change)).isEqualTo(HttpStatus.OK)

        val changed = settings().first { it["type"].asText() == "CUSTOMER_ORDER_SUBMITTED" }
        // asText turns the boolean node into "false", so all four values compare as strings.
        assertThat(listOf("enabled", "subject", "message", "actionLinkText").map { changed[it].asText() })
            .containsExactly("false", "Got it", "Thanks, \$customerName.", "Open")
    }

    @Test
    fun `refuses blank texts, unknown settings and customers`() {
        // A single space counts as blank, and each text field is posted alone to show that each
        // one is checked.
        listOf("subject", "message", "actionLinkText", "previousCommentsHeading").forEach {
            assertThat(update("CUSTOMER_RECEIVED_OPERATOR_COMMENT", mapOf(it to " "))).describedAs(it).isEqualTo(HttpStatus.BAD_REQUEST)
        }
        // An id that no setting holds gives 404 rather than 400.
        assertThat(operator.postForEntity("/api/emailNotificationSettings/0", mapOf("enabled" to true), String::class.java).statusCode)
            .isEqualTo(HttpStatus.NOT_FOUND)
        // A customer can neither change the settings nor list them.
        assertThat(update("CUSTOMER_ORDER_SUBMITTED", mapOf("enabled" to false), "student")).isEqualTo(HttpStatus.FORBIDDEN)
        assertThat(signedIn("student").getForEntity("/api/rooms/$roomId/emailNotificationSettings", String::class.java).statusCode)
            .isEqualTo(HttpStatus.FORBIDDEN)
        // None of the refused posts changed anything, so every type is still enabled.
        assertThat(settings().map { it["enabled"].asBoolean() }).containsOnly(true)
    }

    @Test
    fun `previews a draft's subject, text and HTML, escaped in the HTML only`() {
        // Placeholders stay literal through the escaped dollar; the apostrophe, angle brackets and
        // ampersand test the HTML escaping.
        val draft = mapOf("subject" to "News on \$productName", "message" to "Hi \$customerName,\nit's <ready> & \$comment.createdBy wrote.",
            "actionLinkText" to "Open", "previousCommentsHeading" to "Earlier")

        // The draft is previewed against the comment type, whose sample data supplies the
        // customer, the comment author and the earlier comments.
        val preview = operator.postForEntity("/api/emailNotificationSettings/${settingsId("CUSTOMER_RECEIVED_OPERATOR_COMMENT")}/preview",
            draft, JsonNode::class.java).body!!

        assertThat(preview["subject"].asText()).isEqualTo("News on Booklet")
        // The text part keeps the message's characters as written and renders the action link as
        // "Open: #preview".
        assertThat(preview["text"].asText()).startsWith("Hi John,\nit's <ready> & Operator wrote.\n\nOperator, ")
            .contains("\nOpen: #preview\n\nEarlier\n\nJohn, ").contains("No problem at all, please go ahead!")
        // The HTML part turns the apostrophe, angle brackets and ampersand into entities.
        assertThat(preview["html"].asText()).contains("Hi John,\nit&#39;s &lt;ready&gt; &amp; Operator wrote.</p>")
            .contains("<a href=\"#preview\">Open</a>").contains("<h3>Earlier</h3>").contains("we&#39;ll start printing today")
        // A preview does not store the draft, so the saved subject keeps its old text.
        assertThat(settings().first { it["type"].asText() == "CUSTOMER_RECEIVED_OPERATOR_COMMENT" }["subject"].asText())
            .startsWith("A new comment")
    }

    @Test
    fun `sending over SSL to a mail server that never answers fails in time`() {
        // Port 0 gets a free port; the socket accepts connections but never speaks, and use closes
        // it when the test ends.
        ServerSocket(0).use { silent ->
            PrintServer.answer("GET /api/internal/email-notifications-settings", mapOf("host" to "127.0.0.1", "port" to silent.localPort, "encryption" to "SSL"))
            // Runs on another thread so the wait can be capped by get with a timeout.
            val sending = CompletableFuture.runAsync { sender.send("student@example.com", EmailNotification("Hi", "Hi", "<p>Hi</p>")) }

            // get wraps the sender's exception in an ExecutionException, so the check looks at its
            // cause; a send still hanging after 60 seconds throws TimeoutException and fails the
            // test.
            assertThatThrownBy { sending.get(60, SECONDS) }.hasCauseInstanceOf(EmailSender.SendFailed::class.java)
        }
    }
}
