/*
 * Posts internal and external comments on one student order as different users, then checks the
 * mail sent, the mail status stored on each comment, and who may read or write comments. The
 * @Before step submits the order and takes its own mail, so the Mailbox.received counts in each
 * test see only mail caused by comments. The mail status is stored asynchronously, so mailStatus
 * polls the comment list until a status appears.
 */
package com.brarorex.barista.web.comments

import com.brarorex.barista.Mailbox
import com.brarorex.barista.Mailbox.body
import com.brarorex.barista.RoomTest
import com.fasterxml.jackson.databind.JsonNode
import org.assertj.core.api.Assertions.assertThat
import org.junit.Before
import org.junit.Test
import org.springframework.http.HttpStatus

class CommentsTest : RoomTest() {

    private var orderId = 0L

    /** The student's order, whose own submitted mail has come before the test starts. */
    @Before
    fun order() {
        Mailbox.open()
        writeProducts()
        orderId = submitOrder()
        // received(1) expects the one mail sent for the submitted order. The following open
        // prepares the mailbox for the test's own mails.
        Mailbox.received(1)
        Mailbox.open()
    }

    private fun comment(user: String, kind: String, text: String) =
        signedIn(user).postForEntity("/api/orders/$orderId/comments/$kind", mapOf("text" to text), JsonNode::class.java)

    private fun comments(user: String) = signedIn(user).getForEntity("/api/orders/$orderId/comments", JsonNode::class.java)

    /** The mail status stored with the comment, once the asynchronous sending has stored one. */
    private fun mailStatus(commentId: Long): String {
        // Tries up to 50 times, 100 ms apart (about 5 seconds), and returns "none" if no status
        // was ever stored, so any check for a real status then fails.
        repeat(50) {
            val status = comments("operator").body!!["_embedded"]["comments"].first { it["id"].asLong() == commentId }["emailNotificationStatus"]
            if (!status.isNull) return status.asText()
            Thread.sleep(100)
        }
        return "none"
    }

    @Test
    fun `an operator's external comment mails the order's owner with the earlier comments and stores SENT`() {
        // The student's earlier external comment must appear in the operator's mail under Previous
        // Message(s).
        comment("student", "external", "Can you print it on A5?")
        val response = comment("operator", "external", "Sure, on A5.")

        assertThat(response.statusCode).isEqualTo(HttpStatus.CREATED)
        val mail = Mailbox.received(1).single()
        // Only the order's owner receives the mail.
        assertThat(mail.allRecipients.map { it.toString() }).containsExactly("demo.user+3@example.com")
        assertThat(mail.subject).isEqualTo("A new comment has been posted on your Room of CommentsTest order of Booklet.")
        assertThat(mail.body("text/plain")).contains("Operator left a comment on your order with Room of CommentsTest!\n\nOperator, ")
            .contains("Sure, on A5.\n\nReply: ").contains("Previous Message(s)").contains("Student, ").contains("Can you print it on A5?")
        assertThat(mailStatus(response.body!!["id"].asLong())).isEqualTo("SENT")
    }

    @Test
    fun `mails internal comments to nobody, escapes comments in the HTML mail and stores OFF when the room turned the mail off`() {
        // The internal comment is posted first, so the checks below show that it is left out of
        // the next external comment's mail.
        comment("operator", "internal", "Margins look wrong")
        comment("operator", "external", "A5 & <i>stapled</i>")

        val mail = Mailbox.received(1).single()
        assertThat(mail.body("text/plain")).contains("A5 & <i>stapled</i>").doesNotContain("Margins")
        // The HTML part escapes & and the angle brackets, while the plain-text part keeps them as
        // typed.
        assertThat(mail.body("text/html")).contains("A5 &amp; &lt;i&gt;stapled&lt;/i&gt;").doesNotContain("Margins")

        // Finds the room's setting for customer mail on operator comments by its type and turns it
        // off. The next external comment must then store OFF.
        val settings = get("emailNotificationSettings")["_embedded"]["emailNotificationSettings"]
            .first { it["type"].asText() == "CUSTOMER_RECEIVED_OPERATOR_COMMENT" }["id"].asLong()
        operator.postForEntity("/api/emailNotificationSettings/$settings", mapOf("enabled" to false), String::class.java)
        assertThat(mailStatus(comment("operator", "external", "Done.").body!!["id"].asLong())).isEqualTo("OFF")
    }

    @Test
    fun `shows operators every comment, the owner the external ones and other customers none`() {
        comment("student", "external", "Thanks!")
        comment("operator", "internal", "Customer is happy")

        fun texts(user: String) = comments(user).body!!["_embedded"]["comments"].map { it["text"].asText() }
        // Operators see both comments, the newer one first. The owner sees only the external one.
        assertThat(texts("operator")).containsExactly("Customer is happy", "Thanks!")
        assertThat(texts("student")).containsExactly("Thanks!")
        // howard is another customer, so reading the student's comments is 403.
        assertThat(comments("howard").statusCode).isEqualTo(HttpStatus.FORBIDDEN)
    }

    @Test
    fun `refuses blank text, internal comments of customers and comments on others' orders`() {
        // Whitespace-only text and empty text are both refused with 400.
        assertThat(comment("operator", "internal", "  ").statusCode).isEqualTo(HttpStatus.BAD_REQUEST)
        assertThat(comment("student", "external", "").statusCode).isEqualTo(HttpStatus.BAD_REQUEST)
        assertThat(comment("student", "internal", "Hi").statusCode).isEqualTo(HttpStatus.FORBIDDEN)
        assertThat(comment("howard", "external", "Hi").statusCode).isEqualTo(HttpStatus.FORBIDDEN)
        // Order 0 does not exist, so commenting on it answers 404.
        assertThat(signedIn("operator").postForEntity("/api/orders/0/comments/external", mapOf("text" to "Hi"), String::class.java)
            .statusCode).isEqualTo(HttpStatus.NOT_FOUND)
        // None of the refused requests stored a comment, so the list has no _embedded part.
        assertThat(comments("operator").body!!["_embedded"]).isNull()
    }
}
