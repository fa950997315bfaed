/*
 * Checks ProductDefinitionParser on definitions written to a temporary folder as product.json,
 * with a product.md description beside it. One test checks what the parser accepts and how it
 * normalises values; the other checks the exact message it throws for each broken rule.
 */
package com.brarorex.barista.domain.product.parser

import com.brarorex.barista.domain.product.Product
import com.brarorex.barista.domain.product.ProductVisibility
import org.assertj.core.api.Assertions.assertThat
import org.assertj.core.api.Assertions.catchThrowable
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class ProductDefinitionParserTest {

    @get:Rule
    val folder = TemporaryFolder()

    /**
     * newFile fails when the file already exists, so a second parse in the same test needs the
     * folder emptied first.
     */
    private fun parse(json: String, markdown: String = "About it."): Product {
        folder.newFile("product.md").writeText(markdown)
        return ProductDefinitionParser().parse(folder.newFile("product.json").apply { writeText(json) })
    }

    /**
     * Builds a product P with one attribute whose options are the given JSON objects, joined by
     * commas.
     */
    private fun options(attribute: String, vararg options: String) = """{"name": "P", "attributes": {"$attribute": {"options": [${options.joinToString()}]}}}"""

    @Test
    fun `reads a definition leniently`() {
        val product = parse("""{"name": "Poster", "productVisibility": "draft", "image": " ", "allowPhysicalDocument": true, "size": "A0",
            "attributes": {"printColor": {"visible": false},
              "frontCover": {"options": [{"name": "Clear", "image": "clear.png  "}, {"name": "Card", "image": "card.png"}]}}}""")

        // "draft" in lower case is still read as DRAFT.
        assertThat(product.productVisibility).isEqualTo(ProductVisibility.DRAFT)
        // A blank image is read as null.
        assertThat(product.image).isNull()
        // allowPhysicalDocument turns on physical copies in the order attachments.
        assertThat(product.orderAttachments.physicalCopyEnabled).isTrue()
        // A hidden printColor attribute leaves no color attribute at all.
        assertThat(product.attributes!!.color).isNull()
        // The trailing spaces of an image name are trimmed, and an option with no cost gets zero.
        assertThat(product.attributes!!.frontCover!!.options.map { it.image to it.cost.signum() }).containsExactly("clear.png" to 0, "card.png" to 0)
    }

    @Test
    fun `refuses a definition that breaks a rule, saying which`() {
        // Each broken definition maps to the exact message the parser must give, covering empty
        // names, duplicates that differ only in case, images on only some options, empty lists,
        // blank colour values and a negative lead time.
        val broken = mapOf(
            """{"name": " "}""" to "Product name must not be empty.",
            options("frontCover", """{"name": "Gloss"}""", """{"name": "GLOSS"}""") to
                "Front cover options configuration must not contain values with the same name (case insensitive).",
            options("packaging", """{"name": "Box", "image": "box.png"}""", """{"name": "Bag", "image": " "}""") to
                "Packaging options: either all options should have images or no options should have images",
            options("binding", """{"name": "Coil", "subAttributes": []}""") to "Binding option attributes must not be an empty list",
            options("material", """{"name": "Acrylic", "color": {"name": "Red", "value": " "}}""") to "Material color value must not be empty.",
            options("proofRequired") to "At least one proof required option is required.",
            """{"name": "P", "attributes": {"custom": {"name": "C", "fields": [{"name": "A"}, {"name": "a"}]}}}""" to
                "Custom field names must be unique (case insensitive).",
            """{"name": "P", "attributes": {"due": {"visible": true, "leadTimeDays": -1}}}""" to "Lead time days must not be less than zero.")

        // Each case is labelled with its JSON, and the folder is emptied afterwards so the next
        // parse can create its files again.
        broken.forEach { (json, error) ->
            assertThat(catchThrowable { parse(json) }).`as`(json).isInstanceOf(ProductParsingException::class.java).hasMessage(error)
            folder.root.listFiles()!!.forEach { it.delete() }
        }
        // The JSON is valid here, but a blank markdown description is refused.
        assertThat(catchThrowable { parse("""{"name": "P"}""", " \n") }).hasMessage("Product description must not be empty.")
    }
}
