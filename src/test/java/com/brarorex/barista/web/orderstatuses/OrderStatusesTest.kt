/*
 * Checks, through the room's HTTP API, how a room's order statuses follow the workflow.json file
 * it is given. A valid file, once reloaded, sets the listed statuses in file order. An invalid one
 * is recorded in the status log and leaves the earlier statuses in place. Each test writes the
 * file and then reloads before asserting, since the assertions read what that reload produced.
 */
package com.brarorex.barista.web.orderstatuses

import com.brarorex.barista.RoomTest
import org.assertj.core.api.Assertions.assertThat
import org.junit.Test

class OrderStatusesTest : RoomTest() {

    /**
     * Pairs each status's name with its type in listed order, so containsExactly also checks the
     * ordering.
     */
    private fun statuses() = get("orderStatuses", "student")["_embedded"]["orderStatuses"].map { it["name"].asText() to it["type"].asText() }

    @Test
    fun `lists the room's order statuses as its workflow names them`() {
        write("workflow.json", """[
            {"name": "New", "type": "New", "charging": false},
            {"name": "Printing", "type": "InProgress", "charging": true},
            {"name": "Done", "type": "Completed", "charging": false}]""")
        reload("orderStatuses")

        assertThat(statuses()).containsExactly("New" to "New", "Printing" to "InProgress", "Done" to "Completed")
        // Index 1 is Printing, the only status written with charging true.
        assertThat(get("orderStatuses")["_embedded"]["orderStatuses"][1]["charging"].asBoolean()).isTrue()
        // The error field is expected as a JSON null rather than absent, so isNull can be read
        // without a null check.
        assertThat(get("orderStatusesLog")["error"].isNull).isTrue()
        assertThat(signedIn("student").getForEntity("/api/rooms/0/orderStatuses", String::class.java).body).isEqualTo("{}")
    }

    @Test
    fun `a workflow without a Completed status, or with a blank name, is an import error and changes nothing`() {
        write("workflow.json", """[{"name": "New", "type": "New", "charging": false}]""")
        reload("orderStatuses")

        assertThat(get("orderStatusesLog")["error"].asText())
            .isEqualTo("Workflow configuration file must contain at least one 'Completed' status.")
        // After the refused import the room still shows New, In Progress, Completed, the statuses
        // it had before the file was written.
        assertThat(statuses()).containsExactly("New" to "New", "In Progress" to "InProgress", "Completed" to "Completed")

        write("workflow.json", """[
            {"name": "New", "type": "New", "charging": true},
            {"name": " ", "type": "InProgress", "charging": false},
            {"name": "Completed", "type": "Completed", "charging": false}]""")
        reload("orderStatuses")

        assertThat(get("orderStatusesLog")["error"].asText()).startsWith("Cannot create status")
        // The rejected file set charging true on New, so false here shows nothing from that file
        // was applied.
        assertThat(get("orderStatuses")["_embedded"]["orderStatuses"][0]["charging"].asBoolean()).isFalse()
    }
}
