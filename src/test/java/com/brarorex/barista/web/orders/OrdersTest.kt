/*
 * Covers the order API from start to end: submitting, reading, listing, filtering and paging,
 * modifying, changing status, deleting, the CSV report and the STOMP message sent when an order is
 * saved. Every submission starts from the booklet map, which is booklet-order.json without its
 * operator-only field plus a title, charge account and delivery details, with each test's changes
 * laid over it. Write helpers act as the student by default and read helpers as the operator. Most
 * tests first write the room's products; estimateTwoPerCopy gives the Booklet a cost script before
 * any order is priced.
 */
package com.brarorex.barista.web.orders

import com.brarorex.barista.RoomTest
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue
import org.apache.commons.csv.CSVFormat
import org.apache.commons.csv.CSVParser
import org.assertj.core.api.Assertions.assertThat
import org.junit.Test
import org.springframework.http.HttpMethod
import org.springframework.http.HttpStatus
import org.springframework.messaging.converter.MappingJackson2MessageConverter
import org.springframework.messaging.simp.stomp.StompHeaders
import org.springframework.messaging.simp.stomp.StompSessionHandlerAdapter
import org.springframework.web.socket.client.standard.StandardWebSocketClient
import org.springframework.web.socket.messaging.WebSocketStompClient
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit.MILLISECONDS
import java.util.concurrent.TimeUnit.SECONDS

class OrdersTest : RoomTest() {

    /** The booklet of booklet-order.json as a customer orders it: without the operators' own field. */
    private val booklet = jacksonObjectMapper().readValue<Map<String, Any?>>(javaClass.getResource("/booklet-order.json")!!) -
        "customOperatorOnly" + mapOf("title" to "Thesis", "chargeAccount" to mapOf("id" to 1003, "type" to "PERSONAL"),
        "deliveryOptionDescription" to "At the desk", "physicalCopySupplied" to false)

    /**
     * An operator-only section with a single field; customers are refused when they send it.
     */
    private val staff = mapOf("name" to "Staff", "fields" to listOf(mapOf("name" to "Discount", "value" to "Staff")))

    /**
     * In booklet + changes, the keys in changes replace the booklet's, so a test varies only the
     * fields it names.
     */
    private fun submit(user: String = "student", changes: Map<String, Any?> = emptyMap()) =
        signedIn(user).postForEntity("/api/rooms/$roomId/orders", booklet + changes, JsonNode::class.java)

    /** Submits an order that must be taken and gives its id. */
    private fun order(user: String = "student", changes: Map<String, Any?> = emptyMap()): Long {
        val response = submit(user, changes)
        // Asserting 201 here makes a refused submission fail at the line that made it.
        assertThat(response.statusCode).isEqualTo(HttpStatus.CREATED)
        return response.body!!["id"].asLong()
    }

    private fun read(id: Long, user: String = "operator") = signedIn(user).getForEntity("/api/orders/$id", JsonNode::class.java)

    private fun modify(id: Long, change: Map<String, Any?>, user: String = "student") =
        signedIn(user).postForEntity("/api/orders/$id", change, JsonNode::class.java)

    /**
     * Finds a status by its display name, such as "In Progress"; first throws if no status has
     * that name.
     */
    private fun status(name: String) = get("orderStatuses")["_embedded"]["orderStatuses"].first { it["name"].asText() == name }["id"].asLong()

    private fun changeStatus(id: Long, statusId: Long, user: String = "operator") =
        signedIn(user).postForEntity("/api/orders/$id/status", mapOf("id" to statusId), String::class.java).statusCode

    private fun delete(id: Long, user: String = "operator") =
        signedIn(user).exchange("/api/orders/$id", HttpMethod.DELETE, null, JsonNode::class.java)

    /**
     * A null node gives an empty list, which is what listed needs when nothing matches.
     */
    private fun ids(orders: JsonNode?) = orders?.map { it["id"].asLong() } ?: emptyList()

    private fun list(query: String) = operator.getForEntity("/api/rooms/$roomId/orders?$query", JsonNode::class.java)

    /**
     * ?.get is needed because the HAL body has no "_embedded" entry when no order matches.
     */
    private fun listed(query: String) = ids(list(query).body!!["_embedded"]?.get("orders"))

    /** Gives the Booklet a script estimating 2 a copy. */
    private fun estimateTwoPerCopy() {
        // The script's total is the copy count times 2, so 3 copies give 6 and 5 copies give 10.
        val script = operator.postForEntity("/api/rooms/$roomId/costEstimationScripts", mapOf("name" to "Per copy",
            "content" to "function estimateCost(input) { return {total: input.copies.quantity * 2, description: 'copies', items: []}; }"),
            JsonNode::class.java).body!!["id"]
        val booklet = get("products")["_embedded"]["products"].first { it["name"].asText() == "Booklet" }["id"]
        // Applies the new script to the Booklet alone, found by its id in the product list.
        operator.postForEntity("/api/products/applyCostEstimationScripts",
            mapOf("costEstimationScriptId" to script, "productIds" to listOf(booklet)), String::class.java)
    }

    @Test
    fun `a customer submits an order with files, options and an account, estimated by the product's script`() {
        writeProducts()
        estimateTwoPerCopy()
        val fileId = upload("student", "thesis.txt", "text".toByteArray()).body!!["id"].asLong()

        val response = submit(changes = mapOf("jobFiles" to listOf(mapOf("id" to fileId))))

        assertThat(response.statusCode).isEqualTo(HttpStatus.CREATED)
        val order = response.body!!
        // The Location header points at the new order's own API path.
        assertThat(response.headers.location.toString()).endsWith("/api/orders/${order["id"]}")
        // The order's user is the signed-in student, and the payment account comes from the
        // chargeAccount in the booklet map.
        assertThat(order["user"]["externalId"].asLong()).isEqualTo(1003)
        assertThat(order["status"]["name"].asText()).isEqualTo("New")
        assertThat(ids(order["jobFiles"])).containsExactly(fileId)
        assertThat(order["binding"]["attributes"][0]["value"].asText()).isEqualTo("White")
        assertThat(order["payment"]["account"]["externalId"].asLong()).isEqualTo(1003)
        // The booklet orders 3 copies (the CSV test reads the same 3), so the script gives 3 × 2 =
        // 6.
        assertThat(order["costEstimate"]["total"].decimalValue()).isEqualByComparingTo("6")
    }

    @Test
    fun `an operator submits for another user with operator-only fields, which a customer may not send`() {
        writeProducts()

        // Only an operator may set userId, which places the order under another user's name.
        val order = submit("operator", mapOf("userId" to 1004, "customOperatorOnly" to staff)).body!!

        assertThat(order["user"]["externalId"].asLong()).isEqualTo(1004)
        assertThat(order["customOperatorOnly"]["fields"][0]["value"].asText()).isEqualTo("Staff")
        // A customer sending the operator-only section or a userId is refused with 403.
        assertThat(submit(changes = mapOf("customOperatorOnly" to staff)).statusCode).isEqualTo(HttpStatus.FORBIDDEN)
        assertThat(submit(changes = mapOf("userId" to 1004)).statusCode).isEqualTo(HttpStatus.FORBIDDEN)
    }

    @Test
    fun `an invalid option or an unknown product is refused with 400`() {
        writeProducts()

        // Quantity 0 is below the allowed range of 1 to 9,999,999.
        val invalid = submit(changes = mapOf("copies" to mapOf("quantity" to 0)))

        assertThat(invalid.statusCode).isEqualTo(HttpStatus.BAD_REQUEST)
        assertThat(invalid.body!!["message"].asText()).isEqualTo("Copies quantity has to be between 1 and 9,999,999.")
        // No product named Poster exists in this room, so the order is refused.
        assertThat(submit(changes = mapOf("productName" to "Poster")).statusCode).isEqualTo(HttpStatus.BAD_REQUEST)
    }

    @Test
    fun `an unpublished room takes five orders from anyone, then answers 422`() {
        writeProducts()
        // Four orders by the student and one by another customer make five; the sixth is refused
        // with 422 even for the operator.
        repeat(4) { order() }
        order("howard")

        val refused = submit("operator")

        assertThat(refused.statusCode).isEqualTo(HttpStatus.UNPROCESSABLE_ENTITY)
        assertThat(refused.body!!["reason"].asText()).isEqualTo("SANDBOX_ORDERS_LIMIT_REACHED")
    }

    @Test
    fun `the owner and operators read an order, others get 403, and a customer lists their own, last changed first`() {
        writeProducts()
        val mine = order()
        order("howard")
        val later = order()
        // Changing its status makes this order the most recently changed, so the customer's own
        // list shows it before the later order.
        changeStatus(mine, status("In Progress"))

        assertThat(read(mine, "student").body!!["title"].asText()).isEqualTo("Thesis")
        assertThat(read(mine).statusCode).isEqualTo(HttpStatus.OK)
        // A different customer is refused with 403, while an id that no order has gives 404.
        assertThat(read(mine, "howard").statusCode).isEqualTo(HttpStatus.FORBIDDEN)
        assertThat(read(0).statusCode).isEqualTo(HttpStatus.NOT_FOUND)
        val own = signedIn("student").getForObject("/api/me/orders?roomId=$roomId", JsonNode::class.java)
        assertThat(ids(own["_embedded"]["orders"])).containsExactly(mine, later)
    }

    @Test
    fun `operators list the room's orders by keyword, status, product and date, paged and sorted`() {
        writeProducts()
        // Taken before any order exists, so the submitted range below covers all three orders.
        val start = Instant.now()
        val first = order()
        val poster = order("howard", mapOf("title" to "Poster run"))
        val sign = order("howard", mapOf("productName" to "Sign"))
        changeStatus(first, status("In Progress"))

        assertThat(listed("sort=id")).containsExactly(first, poster, sign)
        // The keyword matches the customer's name, so the other customer's two orders are found.
        assertThat(listed("keyword=wollowitz&sort=id")).containsExactly(poster, sign)
        // Keywords ignore case, so "POSTER" finds the title "Poster run".
        assertThat(listed("keyword=POSTER")).containsExactly(poster)
        // The order number padded to four digits works as a keyword.
        assertThat(listed("keyword=" + "%04d".format(first))).containsExactly(first)
        assertThat(listed("statusId=${status("In Progress")}")).containsExactly(first)
        // The product name filter also ignores case.
        assertThat(listed("productName=SIGN")).containsExactly(sign)
        assertThat(listed("dateField=submitted&dateStart=$start&dateEnd=${Instant.now()}")).hasSize(3)
        // The date field name ignores case; starting now leaves no order inside the range.
        assertThat(listed("dateField=SUBMITTED&dateStart=${Instant.now()}")).isEmpty()
        // No order has been charged, so a range on the charged date finds nothing.
        assertThat(listed("dateField=charged&dateStart=$start")).isEmpty()
        // Page numbers count from 0: with size 2 and ids sorted descending, page 0 holds the Sign
        // and Poster orders and page 1 only the first order, while the total still counts all 3.
        val page = list("size=2&page=1&sort=id,desc").body!!
        assertThat(ids(page["_embedded"]["orders"])).containsExactly(first)
        assertThat(page["page"]["totalElements"].asInt()).isEqualTo(3)
        assertThat(signedIn("student").getForEntity("/api/rooms/$roomId/orders", String::class.java).statusCode).isEqualTo(HttpStatus.FORBIDDEN)
    }

    @Test
    fun `an unknown status or date field, or a range ending before its start, gives 400`() {
        // An unknown status id, an unknown date field and an end before the start are each refused
        // with 400.
        assertThat(list("statusId=0").statusCode).isEqualTo(HttpStatus.BAD_REQUEST)
        assertThat(list("dateField=due&dateStart=2024-01-01T00:00:00Z").statusCode).isEqualTo(HttpStatus.BAD_REQUEST)
        val backwards = list("dateField=submitted&dateStart=2024-02-01T00:00:00Z&dateEnd=2024-01-01T00:00:00Z")
        assertThat(backwards.statusCode).isEqualTo(HttpStatus.BAD_REQUEST)
        assertThat(backwards.body!!["message"].asText()).isEqualTo("dateEnd 2024-01-01T00:00:00Z must not be before dateStart 2024-02-01T00:00:00Z")
    }

    @Test
    fun `the workflow board shows every status of the room with its orders, last changed first`() {
        writeProducts()
        val first = order()
        val second = order("howard")
        val third = order()
        changeStatus(third, status("Completed"))

        // Gives each column of the board as its status name paired with the ids of its orders.
        fun board(query: String) = get("orders/workflow?$query")["_embedded"]["workflow"].map { it["status"]["name"].asText() to ids(it["orders"]) }

        // Every status appears, even with no orders, and within a column the most recently changed
        // order comes first.
        assertThat(board("")).containsExactly("New" to listOf(second, first), "In Progress" to listOf(), "Completed" to listOf(third))
        // The keyword filters the orders but keeps every status column.
        assertThat(board("keyword=howard")).containsExactly("New" to listOf(second), "In Progress" to listOf(), "Completed" to listOf())
    }

    @Test
    fun `the owner or an operator modifies an order, its files and options, and it is estimated again`() {
        writeProducts()
        estimateTwoPerCopy()
        val old = upload("student", "old.txt", "old".toByteArray()).body!!["id"].asLong()
        val new = upload("student", "new.txt", "new".toByteArray()).body!!["id"].asLong()
        val id = order(changes = mapOf("jobFiles" to listOf(mapOf("id" to old))))

        // A single modify changes the copies, adds the new file and removes the old one, and the
        // cost is estimated again: 5 × 2 = 10.
        val modified = modify(id, mapOf("copies" to mapOf("quantity" to 5), "jobFilesAdded" to listOf(mapOf("id" to new)), "jobFilesRemoved" to listOf(old)))

        assertThat(modified.statusCode).isEqualTo(HttpStatus.OK)
        val order = modified.body!!
        assertThat(order["copies"]["quantity"].asInt()).isEqualTo(5)
        assertThat(order["costEstimate"]["total"].decimalValue()).isEqualByComparingTo("10")
        // A removed file stays on the order, marked as deleted.
        assertThat(order["jobFiles"].map { it["id"].asLong() to it["deleted"].asBoolean() }).containsExactly(old to true, new to false)
        assertThat(modify(id, mapOf("customOperatorOnly" to staff), "operator").statusCode).isEqualTo(HttpStatus.OK)
        assertThat(modify(id, mapOf("customOperatorOnly" to staff)).statusCode).isEqualTo(HttpStatus.FORBIDDEN)
        // Another customer may not modify the order.
        assertThat(modify(id, mapOf("title" to "Mine"), "howard").statusCode).isEqualTo(HttpStatus.FORBIDDEN)
        // A bad quantity refuses the whole request, so the file removal in the same request does
        // not happen either: the quantity stays 5 and the new file can still be downloaded.
        assertThat(modify(id, mapOf("copies" to mapOf("quantity" to 0), "jobFilesRemoved" to listOf(new))).statusCode).isEqualTo(HttpStatus.BAD_REQUEST)
        assertThat(read(id).body!!["copies"]["quantity"].asInt()).isEqualTo(5)
        assertThat(signedIn("student").getForEntity("/files/$new", String::class.java).body).isEqualTo("new")
    }

    @Test
    fun `an operator changes an order's status, but not to a charging one while it is unpaid`() {
        writeProducts()
        // Adds a charging status "Paid" of type InProgress; the statuses are reloaded before the
        // order is made.
        write("workflow.json", """[{"name": "New", "type": "New", "charging": false},
            {"name": "In Progress", "type": "InProgress", "charging": false},
            {"name": "Paid", "type": "InProgress", "charging": true},
            {"name": "Completed", "type": "Completed", "charging": false}]""")
        reload("orderStatuses")
        val id = order()

        // A new order is unpaid, so moving it to the charging status gives 422.
        assertThat(changeStatus(id, status("Paid"))).isEqualTo(HttpStatus.UNPROCESSABLE_ENTITY)
        assertThat(changeStatus(id, status("In Progress"), "student")).isEqualTo(HttpStatus.FORBIDDEN)
        // A status id that matches no status gives 400.
        assertThat(changeStatus(id, 0)).isEqualTo(HttpStatus.BAD_REQUEST)
        // None of the refused moves changed the status.
        assertThat(read(id).body!!["status"]["name"].asText()).isEqualTo("New")
        assertThat(changeStatus(id, status("In Progress"))).isEqualTo(HttpStatus.OK)
        assertThat(read(id).body!!["status"]["name"].asText()).isEqualTo("In Progress")
    }

    @Test
    fun `an operator deletes an order, with its comments, only while its status is of type New`() {
        writeProducts()
        val fresh = order()
        val started = order()
        changeStatus(started, status("In Progress"))
        // An internal comment on the order shows that deleting it takes its comments along.
        operator.postForEntity("/api/orders/$fresh/comments/internal", mapOf("text" to "Checked"), String::class.java)

        // Customers may not delete orders, not even their own.
        assertThat(delete(fresh, "student").statusCode).isEqualTo(HttpStatus.FORBIDDEN)
        assertThat(delete(fresh).statusCode).isEqualTo(HttpStatus.OK)
        assertThat(read(fresh).statusCode).isEqualTo(HttpStatus.NOT_FOUND)
        val refused = delete(started)
        assertThat(refused.statusCode).isEqualTo(HttpStatus.UNPROCESSABLE_ENTITY)
        assertThat(refused.body!!["message"].asText()).isEqualTo("Only orders with status type 'New' can be deleted.")
    }

    @Test
    fun `the CSV report has a line for each matching order, its times at the given offset`() {
        writeProducts()
        val id = order()
        order("howard")

        // The keyword keeps only the student's order; utcOffset is in minutes, so 600 means 10
        // hours, the offset used at the check below.
        val report = operator.getForEntity("/reports/orders?roomId=$roomId&keyword=student&utcOffset=600", String::class.java)

        assertThat(report.headers.contentDisposition.filename).isEqualTo("orders.csv")
        // With the first record as header, each line maps column name to value.
        val lines = CSVParser.parse(report.body!!, CSVFormat.DEFAULT.withFirstRecordAsHeader()).records
        assertThat(lines).hasSize(1)
        val submitted = Instant.parse(read(id).body!!["submitted"].asText()).atOffset(ZoneOffset.ofHours(10))
        // The Order column is "#" plus the id padded to four digits, so order 12 gives "#0012".
        assertThat(lines[0].toMap()).containsEntry("Order", "#%04d".format(id)).containsEntry("Customer", "Student")
            .containsEntry("Submitted", submitted.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")))
            .containsEntry("Product", "Booklet").containsEntry("Copies", "3").containsEntry("Status", "New")
        // The report refuses an unknown status id with 400, as the list does.
        assertThat(operator.getForEntity("/reports/orders?roomId=$roomId&statusId=0", String::class.java).statusCode).isEqualTo(HttpStatus.BAD_REQUEST)
    }

    @Test
    fun `saving an order tells STOMP subscribers who saved it, when, and whether it was created`() {
        writeProducts()
        val received = LinkedBlockingQueue<Map<String, Any?>>()
        // The Jackson converter lets Map payloads travel as JSON in both directions.
        val client = WebSocketStompClient(StandardWebSocketClient()).apply { messageConverter = MappingJackson2MessageConverter() }
        // Replacing the first "http" turns the server's root address into its WebSocket address.
        val session = client.connect(restTemplate.rootUri.replaceFirst("http", "ws") + "/ws", object : StompSessionHandlerAdapter() {})
            .get(10, SECONDS)
        session.subscribe("/topic/orders.updated", object : StompSessionHandlerAdapter() {
            // Tells the client to convert each frame on this topic into a Map.
            override fun getPayloadType(headers: StompHeaders) = Map::class.java
            @Suppress("UNCHECKED_CAST")
            override fun handleFrame(headers: StompHeaders, payload: Any?) {
                received.add(payload as Map<String, Any?>)
            }
        })
        // The subscription holds once an empty message sent to the topic comes back.
        for (i in 1..50) {
            // Tries at most 50 times, 200 ms each, which is about 10 seconds; if nothing comes
            // back, the loop ends without failing.
            session.send("/topic/orders.updated", emptyMap<String, Any>())
            if (received.poll(200, MILLISECONDS) != null) break
        }
        // Skips the empty probe messages still in the queue; a poll that times out returns null
        // and ends the sequence, so first then throws.
        fun next() = generateSequence { received.poll(10, SECONDS) }.first { it.isNotEmpty() }
        // Taken before the order is saved, so the message's timestamp must fall between this and
        // the time of the check.
        val before = System.currentTimeMillis()

        val id = order()

        val created = next()
        // The student who saved the order is named in the message, and created is true on the
        // first save.
        assertThat(created).containsEntry("userId", 1003).containsEntry("created", true)
        assertThat((created["timestamp"] as Number).toLong()).isBetween(before, System.currentTimeMillis())
        modify(id, mapOf("title" to "Renamed"), "operator")
        // A later save by the operator carries the operator's id, with created set to false.
        assertThat(next()).containsEntry("userId", 1001).containsEntry("created", false)
        session.disconnect()
    }
}
