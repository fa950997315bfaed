/*
 * Stores JavaScript cost estimation scripts in a room as the operator, links them to products, and
 * has the student price orders with them through /api/estimateCost. A script defines
 * estimateCost(input) and returns a total, a description and optional items. The order is read
 * from the booklet-order.json resource and sent with the room id added. The tests cover the script
 * lifecycle, one worked estimate, two rooms estimated from parallel threads, and the 422 reasons
 * for scripts that fail or return unusable results.
 */
package com.brarorex.barista.web.cost

import com.brarorex.barista.RoomTest
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue
import org.assertj.core.api.Assertions.assertThat
import org.junit.Test
import org.springframework.http.HttpMethod
import org.springframework.http.HttpStatus
import java.util.concurrent.Callable
import java.util.concurrent.Executors

class CostEstimationTest : RoomTest() {

    /** Prices a booklet: paper, covers and binding per copy, then packaging and custom fields once. */
    private val bookletScript = """
        function estimateCost(input) {
          var copies = input.copies.quantity;
          var total = (input.paperStock.cost * 10 + input.frontCover.cost + input.binding.cost) * copies + input.packaging.cost;
          function add(field) { if (field.option) total += field.option.cost; }
          input.custom.fields.forEach(add);
          input.customOperatorOnly.fields.forEach(add);
          return {total: total, description: input.productName + " by " + input.deliveryOption.name, items: [
            {name: "Binding " + input.binding.attributes[0].option.name, cost: input.binding.cost * copies},
            {name: "Cover", description: input.frontCover.printOnCover, cost: 1 / 3, style: "OPTION_2"}]};
        }"""

    /**
     * Read once per test instance from the classpath. estimate adds roomId with map plus, which
     * builds a new map, so this one is never changed.
     */
    private val order: Map<String, Any> = jacksonObjectMapper().readValue(javaClass.getResource("/booklet-order.json")!!)

    /**
     * Returns the id of the new script from the JSON body.
     */
    private fun submit() = operator.postForEntity("/api/rooms/$roomId/costEstimationScripts",
        mapOf("name" to "Booklet", "content" to bookletScript), JsonNode::class.java).body!!["id"].asLong()

    private fun modify(id: Long, change: Map<String, String>) = operator.postForEntity("/api/costEstimationScripts/$id", change, String::class.java).statusCode

    private fun delete(id: Long) = operator.exchange("/api/costEstimationScripts/$id", HttpMethod.DELETE, null, String::class.java).statusCode

    /**
     * Links the script to the room's first product, or unlinks it when scriptId is null.
     */
    private fun apply(scriptId: Long?) = operator.postForEntity("/api/products/applyCostEstimationScripts",
        mapOf("costEstimationScriptId" to scriptId, "productIds" to listOf(get("products")["_embedded"]["products"][0]["id"])), String::class.java)

    private fun estimate(order: Map<String, Any> = this.order) =
        signedIn("student").postForEntity("/api/estimateCost", order + ("roomId" to roomId), JsonNode::class.java)

    @Test
    fun `operators submit, read, modify, list, apply and delete scripts of any length`() {
        writeProducts()
        val id = submit()

        // The script is longer than 255 characters, so reading it back whole shows that stored
        // content is not cut at that length.
        assertThat(bookletScript.length).isGreaterThan(255)
        assertThat(operator.getForObject("/api/costEstimationScripts/$id", JsonNode::class.java)["content"].asText()).isEqualTo(bookletScript)
        assertThat(modify(id, mapOf("name" to "Booklets", "description" to "per copy"))).isEqualTo(HttpStatus.OK)
        // Blank content is refused with 400.
        assertThat(modify(id, mapOf("content" to " "))).isEqualTo(HttpStatus.BAD_REQUEST)
        assertThat(get("costEstimationScripts")["_embedded"]["costEstimationScripts"].map { it["name"].asText() + ", " + it["description"].asText() })
            .containsExactly("Booklets, per copy")
        // Students may not list a room's scripts.
        assertThat(signedIn("student").getForEntity("/api/rooms/$roomId/costEstimationScripts", String::class.java).statusCode).isEqualTo(HttpStatus.FORBIDDEN)
        apply(id)
        assertThat(get("products")["_embedded"]["products"][0]["costEstimationScript"]["name"].asText()).isEqualTo("Booklets")
        // A script that is still applied to a product cannot be deleted (422) until apply(null)
        // unlinks it.
        assertThat(delete(id)).isEqualTo(HttpStatus.UNPROCESSABLE_ENTITY)
        apply(null)
        assertThat(delete(id)).isEqualTo(HttpStatus.OK)
        assertThat(operator.getForEntity("/api/costEstimationScripts/$id", String::class.java).statusCode).isEqualTo(HttpStatus.NOT_FOUND)
    }

    @Test
    fun `estimates the cost of the chosen options with the product's script`() {
        writeProducts()
        apply(submit())

        val estimate = estimate().body!!

        // 3 copies of (0.05 * 10 + 1.25 + 2), then 0.3 packaging, 0.75 tabs and -1 staff discount
        assertThat(estimate["total"].decimalValue()).isEqualByComparingTo("11.30")
        assertThat(estimate["description"].asText()).isEqualTo("Booklet by Pick up")
        // The binding costs 2 per copy, times 3 copies, which gives 6.0. The cover's 1 / 3 comes
        // back rounded to 0.33. The binding item has no description, so it comes back as null, and
        // no style, so it comes back as OPTION_1.
        assertThat(estimate["items"].map { listOf(it["name"], it["description"], it["cost"], it["style"]).joinToString { it.asText() } })
            .containsExactly("Binding White, null, 6.0, OPTION_1", "Cover, My title, 0.33, OPTION_2")
    }

    @Test
    fun `rooms estimated at the same time each get their own script's cost`() {
        // Creates a second room and takes its id from the Location path.
        val rooms = listOf(roomId, operator.postForLocation("/api/rooms", mapOf("name" to "Second room")).path.substringAfterLast('/').toLong())
        // Each room's list index is its script's total, so the first room returns 0 and the second
        // returns 1. The loop after the function adds top-level work to each script.
        rooms.forEachIndexed { total, room ->
            val script = operator.postForEntity("/api/rooms/$room/costEstimationScripts", mapOf("name" to "Poster", "content" to
                "function estimateCost(input) { return {total: $total, description: 'poster'}; }\nvar rates = []; for (var i = 0; i < 300000; i++) rates.push(i);"),
                JsonNode::class.java).body!!["id"]
            // Links each room's script to the first product listed in that room.
            val poster = operator.getForObject("/api/rooms/$room/products", JsonNode::class.java)["_embedded"]["products"][0]["id"]
            operator.postForEntity("/api/products/applyCostEstimationScripts", mapOf("costEstimationScriptId" to script, "productIds" to listOf(poster)), String::class.java)
        }
        val pool = Executors.newFixedThreadPool(2)

        // Twenty estimates alternate between the two rooms on two threads. Each result is paired
        // with n % 2, so it can be compared with the total that its room's script returns.
        val totals = (0 until 20).map { n ->
            pool.submit(Callable { n % 2 to signedIn("student").postForObject("/api/estimateCost", mapOf("roomId" to rooms[n % 2],
                "productName" to "Poster", "deliveryOptionName" to "Pick up", "copies" to mapOf("quantity" to 1)), JsonNode::class.java)["total"] })
        }.map { it.get() }

        pool.shutdown()
        // A total coming from the other room's script would fail here.
        assertThat(totals).allSatisfy { (room, total) -> assertThat(total?.asInt()).isEqualTo(room) }
    }

    @Test
    fun `a script that fails or gives no usable result answers 422 with the reason`() {
        writeProducts()
        val id = submit()
        apply(id)
        // Each entry pairs a function body with the start of the message it must cause. The bodies
        // cover a thrown error, a missing total, NaN, a string total, an unknown item style and an
        // item without a cost.
        val failures = mapOf(
            "throw new Error('no price');" to "Error: no price",
            "return {description: 'free'};" to "`total` must not be NULL",
            "return {total: 0 / 0};" to "`total` is not a number",
            "return {total: '3'};" to "`total` must be Number",
            "return {total: 3, items: [{name: 'Paper', cost: 1, style: 'BOLD'}]};" to "Unknown cost item style: `BOLD`",
            "return {total: 3, items: [{name: 'Paper'}]};" to "`cost` must not be NULL")

        // Each round replaces the content of the script that is already applied, so the same
        // product link produces every failure in turn.
        failures.forEach { (body, reason) ->
            modify(id, mapOf("content" to "function estimateCost(input) { $body }"))
            val answer = estimate()

            assertThat(answer.statusCode).isEqualTo(HttpStatus.UNPROCESSABLE_ENTITY)
            // startsWith is used because the message may go on after the reason.
            assertThat(answer.body!!["message"].asText()).startsWith("An error occured while evaluating cost estimation script. Details: $reason")
        }
        // An unknown delivery option, and a product with no linked script, each answer with their
        // own message. Only the text is checked, not the status.
        assertThat(estimate(order + ("deliveryOptionName" to "Drone")).body!!["message"].asText()).isEqualTo("Delivery option does not exist.")
        assertThat(estimate(mapOf("productName" to "Sign", "deliveryOptionName" to "Pick up")).body!!["message"].asText())
            .isEqualTo("Cost estimation not configured for selected product.")
    }
}
