/*
 * Has an operator create a fresh room for each test and reads its announcements as the student.
 * The tests check that a room starts with exactly two empty announcements, that a second read
 * returns the same ids, and that only an operator can change an existing one.
 */
package com.brarorex.barista.web.announcements

import com.brarorex.barista.IntegrationTest
import com.fasterxml.jackson.databind.JsonNode
import org.assertj.core.api.Assertions.assertThat
import org.junit.Test
import org.springframework.http.HttpStatus

class AnnouncementsTest : IntegrationTest() {

    /**
     * The new room's id is the last path segment of the Location header that the POST returns.
     */
    private fun newRoom(): String =
        signedIn("operator").postForLocation("/api/rooms", mapOf("name" to "Announcements room"))!!.path.substringAfterLast('/')

    /**
     * Reads the HAL list under _embedded.announcements. The test expects a repeated call for the
     * same room to return the same two ids, not a new pair.
     */
    private fun announcements(roomId: String) =
        signedIn("student").getForObject("/api/announcements?roomId=$roomId", JsonNode::class.java)["_embedded"]["announcements"]

    @Test
    fun `gives a room two empty announcements once and lets an operator change one`() {
        val roomId = newRoom()
        val created = announcements(roomId)
        val id = created[0]["id"].asText()

        // Text padded with spaces and a trailing newline must come back trimmed to "Closed on
        // Friday".
        val update = signedIn("operator").postForEntity("/api/announcements/$id", mapOf("text" to "  Closed on Friday \n"), String::class.java)
        val announcement = signedIn("student").getForObject("/api/announcements/$id", JsonNode::class.java)

        assertThat(created.map { it["text"].asText() }).containsExactly("", "")
        assertThat(announcements(roomId).map { it["id"] }).isEqualTo(created.map { it["id"] })
        assertThat(update.statusCode).isEqualTo(HttpStatus.OK)
        assertThat(announcement["text"].asText()).isEqualTo("Closed on Friday")
        // The change is recorded against the operator who made it.
        assertThat(announcement["modifiedBy"]["name"].asText()).isEqualTo("operator")
    }

    @Test
    fun `lets only operators change announcements, and only existing ones`() {
        val id = announcements(newRoom())[0]["id"].asText()

        assertThat(signedIn("student").postForEntity("/api/announcements/$id", mapOf("text" to "x"), String::class.java).statusCode)
            .isEqualTo(HttpStatus.FORBIDDEN)
        // An update to an announcement id that does not exist answers 404, and so does reading it.
        assertThat(signedIn("operator").postForEntity("/api/announcements/999999", mapOf("text" to "x"), String::class.java).statusCode)
            .isEqualTo(HttpStatus.NOT_FOUND)
        assertThat(signedIn("student").getForEntity("/api/announcements/999999", String::class.java).statusCode)
            .isEqualTo(HttpStatus.NOT_FOUND)
    }
}
