/*
 * Turns RoomOverview values into RoomResource objects: createResource builds each one through
 * instantiateResource and then adds a self link under RoomsController's mapping from the entity's
 * id.
 */
package com.brarorex.barista.web.room.resources

import com.brarorex.barista.domain.room.RoomOverview
import com.brarorex.barista.web.room.RoomsController
import org.springframework.hateoas.mvc.IdentifiableResourceAssemblerSupport

class RoomResourceAssembler : IdentifiableResourceAssemblerSupport<RoomOverview, RoomResource>(RoomsController::class.java, RoomResource::class.java) {
    override fun toResource(entity: RoomOverview): RoomResource = createResource(entity)
    override fun instantiateResource(entity: RoomOverview): RoomResource = RoomResource(entity)
}
