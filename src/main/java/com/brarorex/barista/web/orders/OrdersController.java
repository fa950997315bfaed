/*
 * Gives operators two views of a room's orders: a filtered, paged list and a workflow board that
 * groups orders by status. Both views hand the search to OrdersService and convert each Order with
 * OrderSummaryResourceAssembler. The paged view also wraps its results with
 * PagedResourcesAssembler for page metadata and navigation links.
 */
package com.brarorex.barista.web.orders;

import com.brarorex.barista.domain.order.InvalidDateRangeException;
import com.brarorex.barista.domain.order.Order;
import com.brarorex.barista.domain.order.OrdersService;
import com.brarorex.barista.domain.orderstatus.OrderStatus;
import com.brarorex.barista.domain.orderstatus.OrderStatusNotFoundException;
import com.brarorex.barista.domain.orderstatus.OrderStatusRepository;
import com.brarorex.barista.domain.orderstatus.OrderStatusType;
import com.brarorex.barista.domain.room.Room;
import com.brarorex.barista.domain.room.RoomRepository;
import com.brarorex.barista.web.GrumpyResponseKt;
import com.brarorex.barista.web.orders.requests.OrdersFilterRequest;
import com.brarorex.barista.web.orders.resources.OrderSummaryResourceAssembler;
import com.brarorex.barista.web.orders.resources.WorkflowResource;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.web.PagedResourcesAssembler;
import org.springframework.hateoas.Resources;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import static org.springframework.http.MediaType.APPLICATION_JSON_VALUE;

/**
 * Exposes on-demand paged access to stored orders information.
 */
@RestController
@RequestMapping(path = "/api/rooms/{roomId}/orders", produces = APPLICATION_JSON_VALUE)
public class OrdersController {

    private static final Logger log = LoggerFactory.getLogger(OrdersController.class);

    private final OrderStatusRepository statusRepository;
    private final RoomRepository roomRepository;
    private final OrdersService ordersService;
    private final OrderSummaryResourceAssembler orderSummaryResourceAssembler;
    private final PagedResourcesAssembler<Order> pagedResourcesAssembler;

    @Autowired
    public OrdersController(OrderStatusRepository statusRepository, RoomRepository roomRepository, OrdersService ordersService, PagedResourcesAssembler<Order> pagedResourcesAssembler, OrderSummaryResourceAssembler orderSummaryResourceAssembler) {
        this.statusRepository = statusRepository;
        this.roomRepository = roomRepository;
        this.ordersService = ordersService;
        this.pagedResourcesAssembler = pagedResourcesAssembler;
        this.orderSummaryResourceAssembler = orderSummaryResourceAssembler;
    }

    @GetMapping
    @PreAuthorize("hasRole('OPERATOR')")
    public ResponseEntity orders(@PathVariable Long roomId, OrdersFilterRequest filter, Pageable page) {
        try {
            Page<Order> orders = ordersService.process(roomId, filter.getKeyword(), filter.getStatusId(), filter.getProductName(), filter.getOrderDateRangeFilter(), page);
            // The paged assembler adds page number, size, totals and links to neighbouring pages
            // around the converted content.
            return ResponseEntity.ok(pagedResourcesAssembler.toResource(orders, orderSummaryResourceAssembler));
        } catch (OrderStatusNotFoundException e) {
            // An unknown statusId gives a 400 with no body, while a bad date range below gives a
            // 400 whose body is built from the exception.
            log.warn("Cannot process invalid statusId of {}", filter.getStatusId());
            return ResponseEntity.badRequest().build();
        } catch (InvalidDateRangeException e) {
            return ResponseEntity.badRequest().body(GrumpyResponseKt.grumpyResponse(e));
        }
    }

    @GetMapping(value = "/workflow")
    @PreAuthorize("hasRole('OPERATOR')")
    public ResponseEntity workflowOrders(@PathVariable Long roomId, @RequestParam(required = false) String keyword, @RequestParam(required = false) String productName) {
        List<WorkflowResource> resources = new ArrayList<>();
        Room room = roomRepository.findRoom(roomId);
        // A missing room yields 404 before any status lookup.
        if (room == null) {
            return ResponseEntity.notFound().build();
        }
        // One WorkflowResource is added for each status the repository returns for the room, in
        // that order, even when a status has no matching orders.
        for (OrderStatus status : statusRepository.findByRoom(room.getId(), false)) {
            List<Order> orders;
            // Each column is sorted by statusUpdated, descending.
            Sort sort = new Sort(Sort.Direction.DESC, "statusUpdated");
            // New and InProgress columns take every matching order through the unpaged overload.
            // Any other status is capped at the first page of 20, so a status with 35 matches
            // shows only the first 20 in that sort.
            if (status.getType() == OrderStatusType.New || status.getType() == OrderStatusType.InProgress) {
                orders = ordersService.process(roomId, keyword, status, productName, sort);
            } else {
                orders = ordersService.process(roomId, keyword, status, productName, PageRequest.of(0, 20, sort)).getContent();
            }
            // keyword and productName are optional and are passed on as given, possibly null, so
            // how a null is handled is up to OrdersService.
            final WorkflowResource resource = new WorkflowResource(status, orderSummaryResourceAssembler.toResources(orders));
            resources.add(resource);
        }
        // The list is wrapped without page metadata, and an existing room with no statuses gives
        // an empty collection with status 200.
        return ResponseEntity.ok(new Resources<>(resources));
    }
}
