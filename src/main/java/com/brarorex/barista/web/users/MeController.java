/*
 * Exposes GET /api/me, which reports the caller's organization id and identity as JSON. It
 * combines the organization id from OrganizationInfoProvider with the principal held by
 * BaristaSecurityContext through MeResponse.of.
 */
package com.brarorex.barista.web.users;

import com.brarorex.barista.analytics.OrganizationInfoProvider;
import com.brarorex.barista.security.BaristaSecurityContext;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/me")
public class MeController {

    private final BaristaSecurityContext securityContext;
    private final OrganizationInfoProvider organizationInfoProvider;

    @Autowired
    public MeController(final BaristaSecurityContext securityContext,
                        final OrganizationInfoProvider organizationInfoProvider) {
        this.securityContext = securityContext;
        this.organizationInfoProvider = organizationInfoProvider;
    }

    /**
     * With no path of its own, this mapping answers the class-level /api/me. The returned object
     * is written straight into the response body because the class is a RestController.
     */
    @RequestMapping(method = RequestMethod.GET)
    public MeResponse me() {
        return MeResponse.of(organizationInfoProvider.organizationId(),
                             securityContext.user());
    }
}
