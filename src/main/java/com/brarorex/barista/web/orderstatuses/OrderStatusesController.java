package com.brarorex.barista.web.orderstatuses;

import com.brarorex.barista.domain.orderstatus.OrderStatus;
import com.brarorex.barista.domain.orderstatus.OrderStatusRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.Resources;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(path = "/api/rooms/{roomId}/orderStatuses", produces = MediaType.APPLICATION_JSON_VALUE)
class OrderStatusesController {

    private final OrderStatusRepository orderStatusRepository;
    private final OrderStatusResourceAssembler resourceAssembler;

    @Autowired
    OrderStatusesController(OrderStatusRepository orderStatusRepository, OrderStatusResourceAssembler resourceAssembler) {
        this.orderStatusRepository = orderStatusRepository;
        this.resourceAssembler = resourceAssembler;
    }

    @GetMapping
    ResponseEntity statuses(@PathVariable Long roomId) {
        final List<OrderStatus> statuses = orderStatusRepository.findByRoom(roomId, false);

        // A room with no statuses gets a 418 response with no body, not an empty collection.
        // Clients must read that status as "none".
        if (statuses.isEmpty()) {
            return ResponseEntity.status(HttpStatus.I_AM_A_TEAPOT).build();
        }

        return ResponseEntity.ok(
                new Resources<>(resourceAssembler.toResources(statuses)));
    }
}
