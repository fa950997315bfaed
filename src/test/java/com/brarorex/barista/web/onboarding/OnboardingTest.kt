/*
 * Checks that GET /api/onboarding reports false for an operator who has not finished onboarding,
 * that POST records completion so later reads give true, and that customers are refused with 403.
 */
package com.brarorex.barista.web.onboarding

import com.brarorex.barista.IntegrationTest
import org.assertj.core.api.Assertions.assertThat
import org.junit.Test
import org.springframework.http.HttpStatus

class OnboardingTest : IntegrationTest() {

    @Test
    fun `records that an operator has completed the onboarding`() {
        val operator = signedIn("operator")

        // Read first to show that the flag starts false.
        val before = operator.getForObject("/api/onboarding", Boolean::class.java)
        val completed = operator.postForEntity("/api/onboarding", null, String::class.java)

        assertThat(before).isFalse()
        assertThat(completed.statusCode).isEqualTo(HttpStatus.OK)
        assertThat(operator.getForObject("/api/onboarding", Boolean::class.java)).isTrue()
        // A customer is refused on the same path with 403.
        assertThat(signedIn("student").getForEntity("/api/onboarding", String::class.java).statusCode).isEqualTo(HttpStatus.FORBIDDEN)
    }
}
