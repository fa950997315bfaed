/*
 * Converts PapercutUser objects into PapercutUserResource HATEOAS resources. Each resource carries
 * a self link built from UsersController's mapping and the user's id.
 */
package com.brarorex.barista.web.users;

import com.brarorex.barista.integration.PapercutUser;

import org.springframework.hateoas.mvc.ResourceAssemblerSupport;
import org.springframework.stereotype.Component;

@Component
public class PapercutUserResourceAssembler extends ResourceAssemblerSupport<PapercutUser, PapercutUserResource> {

    public PapercutUserResourceAssembler() {
        super(UsersController.class, PapercutUserResource.class);
    }

    @Override
    protected PapercutUserResource instantiateResource(final PapercutUser entity) {
        return new PapercutUserResource(entity);
    }

    @Override
    public PapercutUserResource toResource(final PapercutUser papercutUser) {
        return createResourceWithId(papercutUser.getId(), papercutUser);
    }
}
