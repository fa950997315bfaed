/*
 * Charges a student's Poster order through /api/charge as the operator, with the print server
 * stubbed, and checks both the request sent upstream and the payment stored on the order. The
 * order is created lazily on its first use, after a workflow with one charging status and the
 * product files are written and reloaded. A successful charge needs the account-charges stub
 * answer to be set before the call. Invalid requests must fail before anything is sent to that
 * endpoint.
 */
package com.brarorex.barista.web.charging

import com.brarorex.barista.PrintServer
import com.brarorex.barista.RoomTest
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import org.assertj.core.api.Assertions.assertThat
import org.junit.Test
import org.springframework.http.HttpStatus
import org.springframework.http.ResponseEntity

class ChargeTest : RoomTest() {

    /** A student's order of a Poster in the test's room, whose workflow has a charging status. */
    private val orderId: Long by lazy {
        // Paid is the only status with charging true, and changeStatusToPaid finds it by that
        // flag.
        write("workflow.json", """[
            {"name": "New", "type": "New", "charging": false},
            {"name": "Paid", "type": "InProgress", "charging": true},
            {"name": "Done", "type": "Completed", "charging": false}]""")
        // Each write is followed by a reload, so the room uses the new workflow and product before
        // submitOrder runs.
        reload("orderStatuses")
        write("products/poster.json", """{"name": "Poster"}""")
        write("products/poster.md", "A poster.")
        reload("products")
        submitOrder("Poster")
    }

    /**
     * Every call adds the lazy orderId, so the first charge or order read also sets up and submits
     * the order.
     */
    private fun charge(request: Map<String, Any>): ResponseEntity<JsonNode> =
        operator.postForEntity("/api/charge", mapOf("orderId" to orderId) + request, JsonNode::class.java)

    private fun order() = operator.getForEntity("/api/orders/$orderId", JsonNode::class.java).body!!

    private fun changeStatusToPaid(): HttpStatus {
        val url = "/api/orders/$orderId/status"
        val paid = get("orderStatuses")["_embedded"]["orderStatuses"].first { it["charging"].asBoolean() }["id"].asLong()
        return operator.postForEntity(url, mapOf("id" to paid), String::class.java).statusCode
    }

    @Test
    fun `charges the order's owner once the print server completes it, then refuses a second charge`() {
        // Moving the order to the charging status is refused with 422 while it is unpaid. The same
        // move answers OK at the end, after the charge.
        assertThat(changeStatusToPaid()).isEqualTo(HttpStatus.UNPROCESSABLE_ENTITY)
        PrintServer.answer("POST /api/internal/account-charges", mapOf("completed" to true))

        // Amount 10.35 plus adjustment 2 gives the 12.35 total that is sent upstream and stored,
        // while the adjustment of 2 is also kept on its own.
        val charged = charge(mapOf("amount" to "10.35", "adjustment" to "2", "adjustmentReason" to "Rush"))

        assertThat(charged.statusCode).isEqualTo(HttpStatus.OK)
        assertThat(charged.body!!["payment"]["charged"].asBoolean()).isTrue()
        val sent = PrintServer.requests.first { it.path == "/api/internal/account-charges" }
        // The comment joins the room name, the order number padded to four digits, the product and
        // the user, so order 7 gives #0007. userExternalId and accountId are the student's 1003,
        // and chargedByExternalId is the operator's 1001.
        assertThat(jacksonObjectMapper().readValue(sent.body.readUtf8(), Map::class.java)).isEqualTo(mapOf(
            "userExternalId" to 1003, "amount" to 12.35, "comment" to "Room of ChargeTest - #%04d - Poster - student".format(orderId),
            "chargedByExternalId" to 1001, "accountId" to 1003))
        val payment = order()["payment"]
        assertThat(payment["charged"].asBoolean()).isTrue()
        assertThat(payment["amount"].decimalValue()).isEqualByComparingTo("12.35")
        assertThat(payment["adjustment"].decimalValue()).isEqualByComparingTo("2")
        assertThat(payment["adjustmentReason"].asText()).isEqualTo("Rush")
        assertThat(payment["chargedBy"]["name"].asText()).isEqualTo("operator")

        // A second charge is refused with ORDER_ALREADY_CHARGED and leaves the stored amount at
        // 12.35.
        val again = charge(mapOf("amount" to "1"))
        assertThat(again.statusCode).isEqualTo(HttpStatus.UNPROCESSABLE_ENTITY)
        assertThat(again.body!!["reason"].asText()).isEqualTo("ORDER_ALREADY_CHARGED")
        assertThat(order()["payment"]["amount"].decimalValue()).isEqualByComparingTo("12.35")
        assertThat(changeStatusToPaid()).isEqualTo(HttpStatus.OK)
    }

    @Test
    fun `answers the print server's error code when it does not complete the charge, leaving the order unpaid`() {
        // The print server's error code, not its message, must become the reason of the 422, and
        // the order stays uncharged.
        PrintServer.answer("POST /api/internal/account-charges",
            mapOf("completed" to false, "error" to mapOf("code" to "INSUFFICIENT_BALANCE", "message" to "Not enough credit")))

        val refused = charge(mapOf("amount" to "5"))

        assertThat(refused.statusCode).isEqualTo(HttpStatus.UNPROCESSABLE_ENTITY)
        assertThat(refused.body!!["reason"].asText()).isEqualTo("INSUFFICIENT_BALANCE")
        assertThat(order()["payment"]["charged"].asBoolean()).isFalse()
    }

    @Test
    fun `refuses a negative total, more than 2 decimals and an adjustment without a reason, sending nothing`() {
        // Every request checked here must answer 400. The helper returns the message so the exact
        // wording can be compared.
        fun message(request: Map<String, Any>): String {
            val response = charge(request)
            assertThat(response.statusCode).isEqualTo(HttpStatus.BAD_REQUEST)
            return response.body!!["message"].asText()
        }

        // 2 plus -2.01 totals -0.01, which is below zero.
        assertThat(message(mapOf("amount" to "2", "adjustment" to "-2.01", "adjustmentReason" to "Refund")))
            .isEqualTo("Total amount (amount plus any adjustment) must not be negative.")
        // 1.005 has three decimals.
        assertThat(message(mapOf("amount" to "1.005")))
            .isEqualTo("Total amount (amount plus any adjustment) is not a valid currency value.")
        // A reason made only of a space counts as missing, even when the adjustment is 0.
        assertThat(message(mapOf("amount" to "3", "adjustment" to "0", "adjustmentReason" to " ")))
            .isEqualTo("Adjustment reason is required")
        // None of the refused requests may have reached the print server's charge endpoint.
        assertThat(PrintServer.requests.none { it.path == "/api/internal/account-charges" }).isTrue()
        // An order id that does not exist answers 404.
        assertThat(operator.postForEntity("/api/charge", mapOf("orderId" to 999999, "amount" to "1"), String::class.java).statusCode)
            .isEqualTo(HttpStatus.NOT_FOUND)
    }
}
