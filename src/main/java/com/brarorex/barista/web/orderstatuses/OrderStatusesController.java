/*
 * Serves the order statuses of one room as a JSON hypermedia collection: the repository supplies
 * the entities for the room id taken from the path, and the assembler turns each into a resource
 * with its own self link.
 */
package com.brarorex.barista.web.orderstatuses;

import com.brarorex.barista.domain.orderstatus.OrderStatus;
import com.brarorex.barista.domain.orderstatus.OrderStatusRepository;

import java.util.Collections;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.Resources;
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
        // The second argument is passed as false for every request; the list must be non-null,
        // since isEmpty is called on it next.
        final List<OrderStatus> statuses = orderStatusRepository.findByRoom(roomId, false);

        // A room with no statuses gets an empty collection.
        if (statuses.isEmpty()) {
            return ResponseEntity.ok(new Resources<>(Collections.emptyList()));
        }

        // toResources maps each status through toResource, so every item links under the same
        // roomId; the wrapper adds no links of its own.
        return ResponseEntity.ok(
                new Resources<>(resourceAssembler.toResources(statuses)));
    }
}
