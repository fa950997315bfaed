/*
 * Exercises a room's products API: which products each kind of user sees, how a product's JSON
 * definition and Markdown description appear in the response, and what the products log records
 * for definitions that were left out. It also checks who may fetch product images. Tests write
 * files under products/ and reload before reading the result.
 */
package com.brarorex.barista.web.products

import com.brarorex.barista.RoomTest
import org.assertj.core.api.Assertions.assertThat
import org.junit.Test
import org.springframework.http.HttpStatus
import org.springframework.http.MediaType

class ProductsTest : RoomTest() {

    @Test
    fun `operators see every product with its attributes, customers only published ones`() {
        writeProducts()

        val all = get("products")["_embedded"]["products"]
        // The "student" read is the customer view and is expected to lack the unpublished Sign.
        val published = get("products", "student")["_embedded"]["products"]

        assertThat(all.map { it["name"].asText() }).containsExactly("Booklet", "Sign")
        assertThat(published.map { it["name"].asText() }).containsExactly("Booklet")
        val booklet = all[0]
        // The description arrives as HTML rendered from Markdown, with a newline after each block.
        assertThat(booklet["description"].asText()).isEqualTo("<h1>Booklet</h1>\n<p>A <em>bound</em> booklet.</p>\n")
        // The space in the image file name is percent-encoded as %20 in the link.
        assertThat(booklet["_links"]["image"]["href"].asText()).endsWith("/products-images/my%20booklet.png")
        // Sign has no image of its own, so its link falls back to product-default.svg.
        assertThat(all[1]["_links"]["image"]["href"].asText()).endsWith("/products-images/product-default.svg")
        val attributes = booklet["attributes"]
        assertThat(attributes["paperStock"]["options"][1]["type"].asText()).isEqualTo("120gsm")
        assertThat(attributes["frontCover"]["options"].map { it["printable"].asBoolean() }).containsExactly(false, true)
        assertThat(attributes["binding"]["options"][0]["subAttributes"][0]["options"][1]["description"].asText()).isEqualTo("Plain")
        assertThat(attributes["packaging"]["options"][0]["showItemsPerSet"].asBoolean()).isTrue()
        assertThat(attributes["custom"]["fields"][1]["options"][1]["name"].asText()).isEqualTo("Five")
        assertThat(attributes["customOperatorOnly"]["name"].asText()).isEqualTo("Staff")
        // The operator-only custom attribute is expected as a JSON null in the customer view, not
        // as a filled attribute.
        assertThat(published[0]["attributes"]["customOperatorOnly"].isNull).isTrue()
        assertThat(all[1]["attributes"]["material"]["options"][1]["color"]["value"].asText()).isEqualTo("#0000ff")
    }

    @Test
    fun `a room without product files shows its operators the example, and its customers nothing`() {
        // With no product files, operators get a single Poster flagged as example, and the log
        // entry for poster.json carries no error.
        assertThat(get("products")["_embedded"]["products"].map { it["name"].asText() to it["example"].asBoolean() })
            .containsExactly("Poster" to true)
        assertThat(get("productsLog").map { it["filename"].asText() to it["error"].isNull }).containsExactly("poster.json" to true)
        // The customer body has no fields at all, not even an empty _embedded list.
        assertThat(get("products", "student").size()).isZero()
    }

    @Test
    fun `the products log tells why a definition was left out`() {
        // Each file set breaks one rule. Poster has an attribute with no options, flyer lacks its
        // .md description, and zine repeats Leaflet's name in another case. That leaves
        // leaflet.json as the only product imported.
        write("products/poster.json", """{"name": "Poster", "attributes": {"laminating": {"options": []}}}""")
        write("products/poster.md", "A poster.")
        write("products/flyer.json", """{"name": "Flyer"}""")
        write("products/leaflet.json", """{"name": "Leaflet"}""")
        write("products/leaflet.md", "A leaflet.")
        write("products/zine.json", """{"name": "LEAFLET"}""")
        write("products/zine.md", "A zine.")
        reload("products")

        // textValue() gives null for a JSON null error, which is how the successful leaflet.json
        // entry appears.
        val log = get("productsLog").associate { it["filename"].asText() to it["error"].textValue() }

        assertThat(log).containsEntry("poster.json", "At least one option is required.")
            .containsEntry("leaflet.json", null)
            .containsEntry("zine.json", "Product defined in 'zine.json' has duplicated name 'LEAFLET'.")
        assertThat(log["flyer.json"]).startsWith("Missing product description file")
        assertThat(get("products")["_embedded"]["products"].map { it["name"].asText() }).containsExactly("Leaflet")
    }

    @Test
    fun `serves product images to signed-in users only`() {
        val image = signedIn("student").getForEntity("/products-images/product-default.svg", String::class.java)

        assertThat(image.headers.contentType).isEqualTo(MediaType.valueOf("image/svg+xml"))
        assertThat(image.body).contains("<svg")
        assertThat(signedIn("student").getForEntity("/products-images/logo.svg", String::class.java).body).contains("<svg")
        // An image file that does not exist answers 404 even for a signed-in user.
        assertThat(signedIn("student").getForEntity("/products-images/none.png", String::class.java).statusCode).isEqualTo(HttpStatus.NOT_FOUND)
        // The plain restTemplate carries no sign-in, so the same image is refused with 401.
        assertThat(restTemplate.getForEntity("/products-images/product-default.svg", String::class.java).statusCode).isEqualTo(HttpStatus.UNAUTHORIZED)
    }
}
