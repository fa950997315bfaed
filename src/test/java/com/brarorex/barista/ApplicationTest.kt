/*
 * Checks that the whole program starts and answers an anonymous language request with 200 and a
 * JSON body naming English.
 */
package com.brarorex.barista

import org.assertj.core.api.Assertions.assertThat
import org.junit.Test
import org.springframework.http.HttpStatus

class ApplicationTest : IntegrationTest() {

    @Test
    fun `starts and answers the language without sign-in`() {
        val response = restTemplate.getForEntity("/api/language", String::class.java)

        assertThat(response.statusCode).isEqualTo(HttpStatus.OK)
        // The body is compared as exact text, so an added field or extra whitespace fails.
        assertThat(response.body).isEqualTo("""{"language":"en"}""")
    }
}
