/*
 * Writes the room's delivery-options.json, reloads it, and reads the options as the student, with
 * the import log read for errors. A broken file must record its error in the log and leave the
 * options from before the import in place.
 */
package com.brarorex.barista.web.deliveryoptions

import com.brarorex.barista.RoomTest
import org.assertj.core.api.Assertions.assertThat
import org.junit.Test

class DeliveryOptionsTest : RoomTest() {

    /**
     * Option names in the order they are listed.
     */
    private fun names() = get("deliveryOptions", "student")["_embedded"]["deliveryOptions"].map { it["name"].asText() }

    @Test
    fun `lists the room's delivery options`() {
        write("delivery-options.json", """[
            {"name": "Pick up", "description": "At the desk"},
            {"name": "Courier", "description": "To your office", "detailsLabel": "Office", "cost": 4.5}]""")
        reload("deliveryOptions")

        // The second option has the optional details label and cost set.
        val courier = get("deliveryOptions", "student")["_embedded"]["deliveryOptions"][1]

        assertThat(names()).containsExactly("Pick up", "Courier")
        assertThat(courier["detailsLabel"].asText()).isEqualTo("Office")
        assertThat(courier["cost"].decimalValue()).isEqualByComparingTo("4.5")
        // A good import leaves error null in the import log.
        assertThat(get("deliveryOptionsImportLog")["error"].isNull).isTrue()
    }

    @Test
    fun `a broken file is logged and keeps the options already there`() {
        // Each broken file is paired with the exact error it must log. The duplicate names differ
        // only in case, and the empty list has no options at all.
        val broken = mapOf(
            """[{"name": "Post", "description": "By post"}, {"name": "POST", "description": "Again"}]""" to
                "Configuration file has duplicated 'name' values.",
            """[{"name": "Post", "description": "By post", "detailsLabel": " "}]""" to
                "Configuration file has invalid content.: detailsLabel must be NULL or not blank",
            "[]" to "Configuration files has no delivery options defined.")

        broken.forEach { (file, error) ->
            write("delivery-options.json", file)
            reload("deliveryOptions")

            assertThat(get("deliveryOptionsImportLog")["error"].asText()).isEqualTo(error)
            // After every failed import, the room's existing Pick up option is still the only one.
            assertThat(names()).containsExactly("Pick up")
        }
    }
}
