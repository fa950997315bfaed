/*
 * Converts one room's delivery options into DeliveryOptionResource objects, each with a self link
 * under DeliveryOptionsController's room-scoped path.
 */
package com.brarorex.barista.web.deliveryoptions;

import com.brarorex.barista.domain.deliveryoption.DeliveryOption;

import org.springframework.hateoas.mvc.ResourceAssemblerSupport;

class DeliveryOptionResourceAssembler extends ResourceAssemblerSupport<DeliveryOption, DeliveryOptionResource> {

    private Long roomId;

    DeliveryOptionResourceAssembler(Long roomId) {
        super(DeliveryOptionsController.class, DeliveryOptionResource.class);

        this.roomId = roomId;
    }

    @Override
    public DeliveryOptionResource toResource(DeliveryOption deliveryOption) {
        // The option's name, not a numeric id, is the last link segment: room 3 and option
        // "Pickup" give a link ending in /api/rooms/3/deliveryOptions/Pickup.
        return createResourceWithId(deliveryOption.getName(), deliveryOption, roomId);
    }

    @Override
    protected DeliveryOptionResource instantiateResource(DeliveryOption deliveryOption) {
        return new DeliveryOptionResource(deliveryOption);
    }
}
