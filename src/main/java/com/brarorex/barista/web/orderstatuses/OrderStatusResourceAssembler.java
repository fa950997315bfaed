/*
 * Turns order status entities into resources carrying a self link built from the statuses
 * controller's path.
 */
package com.brarorex.barista.web.orderstatuses;

import com.brarorex.barista.domain.orderstatus.OrderStatus;

import org.springframework.hateoas.mvc.IdentifiableResourceAssemblerSupport;
import org.springframework.stereotype.Component;

@Component
class OrderStatusResourceAssembler extends IdentifiableResourceAssemblerSupport<OrderStatus, OrderStatusResource> {
    OrderStatusResourceAssembler() {
        super(OrderStatusesController.class, OrderStatusResource.class);
    }

    @Override
    public OrderStatusResource toResource(OrderStatus entity) {
        // Room 5 and status 12 give a self link ending /api/rooms/5/orderStatuses/12: the room id
        // fills {roomId} and the status id is appended.
        return createResource(entity, entity.getRoom().getId());
    }

    @Override
    protected OrderStatusResource instantiateResource(OrderStatus entity) {
        return new OrderStatusResource(entity);
    }
}
