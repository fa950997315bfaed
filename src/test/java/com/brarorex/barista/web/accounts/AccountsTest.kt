/*
 * Stubs the print server's account endpoints for user 1003 with PrintServer.answer, then checks
 * what the app answers under /api/me/accounts and /api/accounts/{userId}. Each test sets its stub
 * answers before it signs in and reads the JSON. PrintServer.requests is read back to check the
 * exact path and query that were sent upstream. Access rules and unknown users or PINs are checked
 * by status code alone.
 */
package com.brarorex.barista.web.accounts

import com.brarorex.barista.IntegrationTest
import com.brarorex.barista.PrintServer
import com.fasterxml.jackson.databind.JsonNode
import org.assertj.core.api.Assertions.assertThat
import org.junit.Test
import org.springframework.http.HttpStatus

class AccountsTest : IntegrationTest() {

    /**
     * A single shared account is used as both the list entry and the answer for PIN 1234. The
     * preselected case adds type SHARED to a copy of it, since the map itself has no type.
     */
    private val physics = mapOf("id" to 501, "name" to "Physics", "balance" to 100)

    @Test
    fun `offers the signed-in user the accounts the print server allows`() {
        // The stubbed personal account has no type field, yet the response must show PERSONAL.
        // preselectedAccount is absent from the stub and must come back as JSON null.
        PrintServer.answer("GET /api/internal/users/1003/account-selection-options", mapOf("selectionOptions" to mapOf(
            "allowPin" to true, "allowPersonalAccount" to true, "allowSharedAccounts" to false,
            "personalAccount" to mapOf("id" to 1003, "balance" to 12.5))))

        val options = signedIn("student").getForEntity("/api/me/accounts/options", JsonNode::class.java).body!!

        assertThat(options["personalAccount"]["type"].asText()).isEqualTo("PERSONAL")
        assertThat(options["personalAccount"]["balance"].decimalValue()).isEqualByComparingTo("12.5")
        assertThat(options["allowPin"].asBoolean()).isTrue()
        assertThat(options["allowSharedAccounts"].asBoolean()).isFalse()
        assertThat(options["preselectedAccount"].isNull).isTrue()
    }

    @Test
    fun `offers only the account the print server has chosen`() {
        // The stub allows a PIN, but with an account already preselected the response must turn
        // allowPin off.
        PrintServer.answer("GET /api/internal/users/1003/account-selection-options", mapOf(
            "preselectedAccount" to physics + ("type" to "SHARED"),
            "selectionOptions" to mapOf("allowPin" to true, "allowPersonalAccount" to true, "allowSharedAccounts" to true)))

        val options = signedIn("student").getForEntity("/api/me/accounts/options", JsonNode::class.java).body!!

        assertThat(options["preselectedAccount"]["name"].asText()).isEqualTo("Physics")
        assertThat(options["allowPin"].asBoolean()).isFalse()
    }

    @Test
    fun `lists and finds shared accounts of the signed-in user`() {
        PrintServer.answer("GET /api/internal/users/1003/shared-accounts", listOf(physics))
        PrintServer.answer("GET /api/internal/users/1003/shared-accounts/1234", physics)

        val shared = signedIn("student").getForEntity("/api/me/accounts/shared?searchTerm=phy&limit=2", JsonNode::class.java)
        // 1234 in the path is the PIN that the stub answers with the Physics account.
        val byPin = signedIn("student").getForEntity("/api/me/accounts/shared/1234", JsonNode::class.java)

        assertThat(shared.body!!.map { it["name"].asText() }).containsExactly("Physics")
        // The app's searchTerm parameter must reach the print server as search-term, with limit
        // passed through unchanged.
        assertThat(PrintServer.requests.map { it.path }).contains("/api/internal/users/1003/shared-accounts?search-term=phy&limit=2")
        assertThat(byPin.body!!["type"].asText()).isEqualTo("SHARED")
    }

    @Test
    fun `answers not found for an unknown PIN or user`() {
        val operator = signedIn("operator")

        // User 1004 exists but has no stub answer for PIN 9999, and 4242 is a user id that no stub
        // answers for. All three cases must come back as 404.
        assertThat(operator.getForEntity("/api/accounts/1004/shared/9999", String::class.java).statusCode).isEqualTo(HttpStatus.NOT_FOUND)
        assertThat(operator.getForEntity("/api/accounts/4242/options", String::class.java).statusCode).isEqualTo(HttpStatus.NOT_FOUND)
        assertThat(operator.getForEntity("/api/accounts/4242/shared", String::class.java).statusCode).isEqualTo(HttpStatus.NOT_FOUND)
    }

    @Test
    fun `lets only operators look at another user's accounts`() {
        // The student is a CUSTOMER, so reading another user's options is 403 even though that
        // user exists.
        assertThat(signedIn("student").getForEntity("/api/accounts/1004/options", String::class.java).statusCode)
            .isEqualTo(HttpStatus.FORBIDDEN)
    }
}
