/*
 * Exposes GET /api/license as JSON, returning the License from PapercutService unchanged; nothing
 * is caught here, so any service exception leaves the method as is.
 */
package com.brarorex.barista.web.license

import com.brarorex.barista.integration.PapercutService
import com.brarorex.barista.integration.domain.License
import org.springframework.web.bind.annotation.GetMapping
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RestController

@RestController
@RequestMapping("/api/license", produces = ["application/json"])
class LicenseController(private val papercutService: PapercutService) {

    @GetMapping
    fun license(): License {
        return papercutService.license()
    }
}
