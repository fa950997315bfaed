/*
 * Calls /api/me with a Custom Authorization header that carries a user id and a key, and checks
 * whether that user is signed in, refused or in conflict. The helper me builds each request. The
 * conflict test takes the session cookie from the first answer and sends it with a second user's
 * header.
 */
package com.brarorex.barista.security

import com.brarorex.barista.IntegrationTest
import com.brarorex.barista.PrintServer
import com.fasterxml.jackson.databind.JsonNode
import org.assertj.core.api.Assertions.assertThat
import org.junit.Test
import org.springframework.http.HttpEntity
import org.springframework.http.HttpHeaders
import org.springframework.http.HttpMethod
import org.springframework.http.HttpStatus
import org.springframework.http.ResponseEntity
import org.springframework.test.context.ActiveProfiles

/**
 * The production sign-in, in the test profile: the print server sends the user's id with the
 * shared key.
 */
@ActiveProfiles("test")
class PrintServerSignInTest : IntegrationTest() {

    /**
     * Builds a header of the form Custom userId="1001", key="…". The key defaults to
     * PrintServer.SECRET. A cookie, when given, is sent so the call joins an earlier session.
     */
    private fun me(userId: Long, key: String = PrintServer.SECRET, cookie: String? = null): ResponseEntity<JsonNode> {
        val headers = HttpHeaders()
        headers.set(HttpHeaders.AUTHORIZATION, """Custom userId="$userId", key="$key"""")
        cookie?.let { headers.set(HttpHeaders.COOKIE, it) }
        return restTemplate.exchange("/api/me", HttpMethod.GET, HttpEntity<Any>(headers), JsonNode::class.java)
    }

    @Test
    fun `signs in the user the print server names`() {
        val me = me(1001)

        assertThat(me.statusCode).isEqualTo(HttpStatus.OK)
        assertThat(me.body!!["userName"].asText()).isEqualTo("operator")
        assertThat(me.body!!["userRoles"].map { it.asText() }).containsExactly("OPERATOR")
    }

    @Test
    fun `refuses a user the print server does not know`() {
        assertThat(me(4242).statusCode).isEqualTo(HttpStatus.UNAUTHORIZED)
    }

    @Test
    fun `signs no one in with a wrong key`() {
        // A wrong key is checked by the empty body, not by a status code.
        assertThat(me(1001, key = "wrong").body).isNull()
    }

    @Test
    fun `answers a conflict when another user comes in the same session`() {
        val first = me(1003)
        // substringBefore(';') keeps only the name=value part of Set-Cookie and drops attributes
        // such as Path, so the value can be sent back as a Cookie header.
        val session = first.headers.getFirst(HttpHeaders.SET_COOKIE)!!.substringBefore(';')

        // User 1004 arriving on the session that 1003 opened must get 409.
        assertThat(me(1004, cookie = session).statusCode).isEqualTo(HttpStatus.CONFLICT)
    }
}
