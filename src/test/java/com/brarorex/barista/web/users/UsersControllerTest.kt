/*
 * Checks the user search endpoint. For operators, it passes the keyword and limit on to the
 * PrintServer stub and returns the users the stub answers. Keywords under three characters are
 * refused before any such request, and students are forbidden.
 */
package com.brarorex.barista.web.users

import com.brarorex.barista.IntegrationTest
import com.brarorex.barista.PrintServer
import com.fasterxml.jackson.databind.JsonNode
import org.assertj.core.api.Assertions.assertThat
import org.junit.Test
import org.springframework.http.HttpStatus

class UsersControllerTest : IntegrationTest() {

    @Test
    fun `finds users through the print server`() {
        PrintServer.answer("GET /api/internal/users",
            listOf(mapOf("id" to 1005, "username" to "leonard", "fullName" to "Leonard Hofstadter", "email" to "l@example.com")))

        // keyword and limit are expected to reach the print server as search-term and results; see
        // the request path checked below.
        val users = signedIn("operator").getForEntity("/api/users?keyword=leo&limit=3", JsonNode::class.java)

        assertThat(users.statusCode).isEqualTo(HttpStatus.OK)
        val found = users.body!!["_embedded"]["users"]
        assertThat(found.map { it["username"].asText() }).containsExactly("leonard")
        // The id from the print server's answer is passed through unchanged.
        assertThat(found[0]["id"].asLong()).isEqualTo(1005)
        assertThat(PrintServer.requests.map { it.path }).contains("/api/internal/users?search-term=leo&results=3")
    }

    @Test
    fun `refuses a keyword under three characters`() {
        val response = signedIn("operator").getForEntity("/api/users?keyword=le", JsonNode::class.java)

        assertThat(response.statusCode).isEqualTo(HttpStatus.BAD_REQUEST)
        // No users query reached the print server, so the length check runs before any outside
        // call.
        assertThat(PrintServer.requests.map { it.path }).noneMatch { it.startsWith("/api/internal/users?") }
    }

    @Test
    fun `is for operators only`() {
        // A student is refused with 403 even with a valid keyword.
        assertThat(signedIn("student").getForEntity("/api/users?keyword=leo", String::class.java).statusCode)
            .isEqualTo(HttpStatus.FORBIDDEN)
    }
}
