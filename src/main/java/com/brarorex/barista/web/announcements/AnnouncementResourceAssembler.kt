/*
 * Spring component that converts Announcement entities into AnnouncementResource objects, with
 * links based on AnnouncementsController's mapping and the entity id.
 */
package com.brarorex.barista.web.announcements

import com.brarorex.barista.domain.announcement.Announcement
import org.springframework.hateoas.mvc.IdentifiableResourceAssemblerSupport
import org.springframework.stereotype.Component

@Component
class AnnouncementResourceAssembler :
        IdentifiableResourceAssemblerSupport<Announcement, AnnouncementResource>(
                AnnouncementsController::class.java, AnnouncementResource::class.java) {

    /**
     * Hook used by the support class to build the bare resource before the link is added.
     */
    override fun instantiateResource(entity: Announcement) = AnnouncementResource(entity)

    /**
     * The room id is passed to createResource as a link parameter, alongside the entity id that
     * forms the self link.
     */
    override fun toResource(entity: Announcement): AnnouncementResource = createResource(entity, entity.room.id)

}
