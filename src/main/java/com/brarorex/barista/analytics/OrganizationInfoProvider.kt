/*
 * Resolves the organization id attached to usage uploads. It returns a fixed marker for the demo
 * profile, for not-for-resale licenses, or when the server query fails with
 * PapercutServiceFailureException; otherwise it returns the server's installation id.
 */
package com.brarorex.barista.analytics

import com.brarorex.barista.configuration.SupportedProfiles
import com.brarorex.barista.integration.PapercutService
import com.brarorex.barista.integration.PapercutServiceFailureException
import org.springframework.core.env.Environment
import org.springframework.core.env.Profiles
import org.springframework.stereotype.Service

private const val ORGANIZATION_DEMO = "*DEMO*"
private const val ORGANIZATION_NFR = "*NFR*"
private const val ORGANIZATION_UNKNOWN = "*UNKNOWN*"
private const val NFR_LICENSE_PREFIX = "NOT-FOR-RESALE"

/**
 * Provides information about papercut organization connected.
 */
@Service
class OrganizationInfoProvider(
    environment: Environment,
    private val papercutService: PapercutService) {

    /**
     * Evaluated once at construction, so the demo check cannot change for the life of this bean.
     */
    private val demoProfileActive = environment.acceptsProfiles(Profiles.of(SupportedProfiles.DEMO))

    /**
     * Provides information about the papercut organization id.
     */
    fun organizationId(): String {

        if (demoProfileActive) {
            return ORGANIZATION_DEMO
        }

        return try {
            val serverInfo = papercutService.serverInfo()
            // An organization name starting with NOT-FOR-RESALE yields the NFR marker in place of
            // the installation id.
            if (serverInfo.orgName.startsWith(NFR_LICENSE_PREFIX)) ORGANIZATION_NFR else serverInfo.sysInstallId
        } catch (e: PapercutServiceFailureException) {
            ORGANIZATION_UNKNOWN
        }
    }
}
