/*
 * Builds CostEstimationInput from the request in booklet-order.json, a product definition parsed
 * from the test products folder and a fixed delivery option. Each test replaces some request
 * fields, then checks which chosen options are matched to the product's definitions and at what
 * cost. A choice that matches nothing comes out as null, not as an error.
 */
package com.brarorex.barista.domain.cost

import com.brarorex.barista.domain.deliveryoption.DeliveryOption
import com.brarorex.barista.domain.product.parser.ProductDefinitionParser
import com.brarorex.barista.web.cost.EstimateCostRequest
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue
import org.assertj.core.api.Assertions.assertThat
import org.junit.Test
import java.io.File

/** How the options chosen in a request (src/test/resources/booklet-order.json) are matched to the product's definitions. */
class CostEstimationInputTest {

    private val mapper = jacksonObjectMapper()

    /**
     * Adding roomId sets it whether or not the file has one, since + on maps keeps the right-hand
     * value.
     */
    private val order: Map<String, Any> = mapper.readValue<Map<String, Any>>(javaClass.getResource("/booklet-order.json")!!) + ("roomId" to 1)

    /**
     * The change pairs replace the order's fields with the same key before Jackson converts the
     * map into the request.
     */
    private fun input(product: String, vararg change: Pair<String, Any>) = CostEstimationInput(
        mapper.convertValue(order + change, EstimateCostRequest::class.java),
        ProductDefinitionParser().parse(File(javaClass.getResource("/products/$product.json")!!.toURI())),
        DeliveryOption("Pick up", "At the desk", null))

    @Test
    fun `an option matches only by all of its names`() {
        // All three names match a booklet paper stock, so it gets that stock's cost of 0.08.
        val matched = input("booklet", "paperStock" to mapOf("size" to "A4", "color" to "White", "type" to "120gsm"))
        // A paper stock without its type does not match, and neither does the cover written "card"
        // while the definition says "Card", so both come out null.
        val unmatched = input("booklet", "paperStock" to mapOf("size" to "A4", "color" to "White"), "frontCover" to mapOf("name" to "card"))

        assertThat(matched.paperStock!!.cost).isEqualByComparingTo("0.08")
        assertThat(matched.frontCover).isEqualTo(FrontCoverCostInput("Card", null, "My title", "1.25".toBigDecimal()))
        assertThat(matched.binding!!.cost).isEqualByComparingTo("2")
        assertThat(matched.binding!!.attributes!!.single().option.description).isEqualTo("Plain")
        assertThat(matched.packaging).isEqualTo(PackagingCostInput("Shrink wrap", null, 5, "0.3".toBigDecimal()))
        assertThat(unmatched.paperStock).isNull()
        assertThat(unmatched.frontCover).isNull()
    }

    @Test
    fun `a material matches by its color name when one is given`() {
        // The second name is the colour; getOrNull leaves colorName null when only the material is
        // named.
        fun material(vararg names: String) = input("sign", "material" to mapOf("name" to names[0], "colorName" to names.getOrNull(1))).material

        assertThat(material("Acrylic", "Blue")!!.cost).isEqualByComparingTo("13")
        // Without a colour name the material still matches, and it gets the Red colour.
        assertThat(material("Acrylic")!!.color.name).isEqualTo("Red")
        // A colour the material lacks, or a material the sign lacks, gives null.
        assertThat(material("Acrylic", "Green")).isNull()
        assertThat(material("Plywood", "Red")).isNull()
    }

    @Test
    fun `custom fields are priced against their own definition`() {
        val input = input("booklet")

        // Field A matches no option and so has no cost, while Five matches an option costing 0.75.
        assertThat(input.custom!!.fields.map { it.value to it.option?.cost }).containsExactly("A" to null, "Five" to "0.75".toBigDecimal())
        // Operator-only custom fields are priced on their own, and their cost may be negative,
        // here -1.
        assertThat(input.customOperatorOnly!!.fields.single().option!!.cost).isEqualByComparingTo("-1")
    }
}
