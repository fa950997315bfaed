/*
 * Answers GET /api/analytics with JSON stating whether analytics are enabled. PapercutService is
 * asked on each request, and its answer is passed straight through.
 */
package com.brarorex.barista.web.analytics

import com.brarorex.barista.integration.PapercutService
import org.springframework.http.MediaType
import org.springframework.web.bind.annotation.GetMapping
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RestController

@RestController
@RequestMapping(path = ["/api/analytics"], produces = [MediaType.APPLICATION_JSON_VALUE])
class AnalyticsController(private val papercutService: PapercutService) {

    @GetMapping
    fun analytics(): AnalyticsResource {
        return AnalyticsResource(enabled = papercutService.analyticsEnabled())
    }

}
