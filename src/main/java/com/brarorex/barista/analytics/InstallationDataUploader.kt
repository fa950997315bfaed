/*
 * Builds an installation record from the server version reported by PapercutService and this
 * application's own package version, then posts it to a fixed analytics endpoint.
 */
package com.brarorex.barista.analytics

import com.brarorex.barista.Application
import com.brarorex.barista.integration.PapercutService
import mu.KotlinLogging
import org.springframework.boot.web.client.RestTemplateBuilder
import org.springframework.http.HttpStatus
import org.springframework.stereotype.Service
import java.time.Duration

private const val URL = "https://analytics.example/installation-data"

@Service
class InstallationDataUploader(
        restTemplateBuilder: RestTemplateBuilder,
        private val papercutService: PapercutService) {

    private val log = KotlinLogging.logger {}

    /**
     * Built once, with the endpoint as root URI and a one-minute read timeout, so the post below
     * uses only the relative path "/".
     */
    private val restTemplate = restTemplateBuilder
            .rootUri(URL)
            .setReadTimeout(Duration.ofMinutes(1))
            .build()

    fun upload(organizationId: String) {
        val version = papercutService.serverInfo().version
        // For example, major 20, minor 1 and patch 4 give "20.1.4".
        val papercutVersion = "${version.major}.${version.minor}.${version.patch}"

        // The package implementation version is read from the jar manifest; when it is absent, for
        // example when running unpackaged, a fixed marker is sent instead.
        val jobTicketingVersion = Application::class.java.`package`.implementationVersion ?: "*UNKNOWN/DEV*"
        val installationData = InstallationData(
                organizationId,
                papercutVersion,
                jobTicketingVersion
        )

        val response = restTemplate.postForEntity("/", installationData, String::class.java)
        // A non-200 status is only logged; nothing is retried.
        if (response.statusCode != HttpStatus.OK) {
            log.warn("Unable to upload installation data. Response status code: ${response.statusCode}")
        }
    }
}
