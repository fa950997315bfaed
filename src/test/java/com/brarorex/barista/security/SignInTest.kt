/*
 * Signs dev users in by name through signedIn and checks /api/me against the user details the
 * stubbed PrintServer answers. One test changes the stub between two sign-ins to show that the
 * second sign-in picks up the new details.
 */
package com.brarorex.barista.security

import com.brarorex.barista.IntegrationTest
import com.brarorex.barista.PrintServer
import com.fasterxml.jackson.databind.JsonNode
import org.assertj.core.api.Assertions.assertThat
import org.junit.Test
import org.springframework.http.HttpStatus

class SignInTest : IntegrationTest() {

    @Test
    fun `signs a dev user in with the details of the print server`() {
        val me = signedIn("student").getForEntity("/api/me", JsonNode::class.java)

        assertThat(me.statusCode).isEqualTo(HttpStatus.OK)
        // The student signs in as print server user 1003 with only the CUSTOMER role.
        assertThat(me.body!!["userId"].asLong()).isEqualTo(1003)
        assertThat(me.body!!["fullName"].asText()).isEqualTo("Student")
        assertThat(me.body!!["userRoles"].map { it.asText() }).containsExactly("CUSTOMER")
    }

    @Test
    fun `refuses an unknown user name`() {
        // The body is read as a String, so the 401 answer is compared whatever its body holds.
        assertThat(signedIn("nobody").getForEntity("/api/me", String::class.java).statusCode)
            .isEqualTo(HttpStatus.UNAUTHORIZED)
    }

    @Test
    fun `refreshes the local user from the print server at each sign-in`() {
        // The first sign-in runs before the stub is changed. The changed full name and email
        // therefore show up only if the second sign-in fetches the user again.
        signedIn("howard").getForEntity("/api/me", JsonNode::class.java)
        PrintServer.answer("GET /api/internal/users/1004",
            mapOf("id" to 1004, "username" to "howard", "fullName" to "Howard W.", "email" to "h@example.com", "admin" to true))

        val me = signedIn("howard").getForEntity("/api/me", JsonNode::class.java).body!!

        assertThat(me["fullName"].asText()).isEqualTo("Howard W.")
        assertThat(me["email"].asText()).isEqualTo("h@example.com")
    }

    @Test
    fun `answers a logout`() {
        assertThat(signedIn("student").postForEntity("/api/logout", null, String::class.java).statusCode)
            .isEqualTo(HttpStatus.OK)
    }
}
