/*
 * Reads the licence and analytics flags over HTTP as JSON, and checks the room count that License
 * derives from a LicenseRaw it is built with directly.
 */
package com.brarorex.barista.integration

import com.brarorex.barista.IntegrationTest
import com.brarorex.barista.integration.domain.License
import com.brarorex.barista.integration.domain.LicenseExtrasRaw
import com.brarorex.barista.integration.domain.LicenseRaw
import com.fasterxml.jackson.databind.JsonNode
import org.assertj.core.api.Assertions.assertThat
import org.junit.Test

class LicenseTest : IntegrationTest() {

    @Test
    fun `shows the print server's refused licence as no rooms`() {
        // A signed-in student gets a licence that is not valid and allows no rooms.
        val license = signedIn("student").getForEntity("/api/license", JsonNode::class.java).body!!

        assertThat(license["valid"].asBoolean()).isFalse()
        assertThat(license["rooms"].asInt()).isEqualTo(0)
    }

    @Test
    fun `shows whether usage data may be shared`() {
        // Uses plain restTemplate rather than signedIn, so the analytics flag is read without the
        // signed-in helper.
        val analytics = restTemplate.getForEntity("/api/analytics", JsonNode::class.java).body!!

        assertThat(analytics["enabled"].asBoolean()).isTrue()
    }

    @Test
    fun `counts the rooms a licence allows`() {
        // Four cases fix the rule: licensed with 5 extras gives 5 rooms, unrestricted extras give
        // 2, licensed with no extras gives 0, and a trial licence gives 0 even with 5 extras.
        assertThat(License(LicenseRaw(licensed = true, extras = LicenseExtrasRaw(5))).rooms).isEqualTo(5)
        assertThat(License(LicenseRaw(licensed = true, unrestrictedExtras = true)).rooms).isEqualTo(2)
        assertThat(License(LicenseRaw(licensed = true)).rooms).isEqualTo(0)
        assertThat(License(LicenseRaw(trialLicense = true, extras = LicenseExtrasRaw(5))).rooms).isEqualTo(0)
    }
}
