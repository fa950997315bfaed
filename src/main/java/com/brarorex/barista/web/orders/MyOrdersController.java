/*
 * Lists the calling user's orders in one room as summary resources. The user id comes from
 * BaristaSecurityContext and not from the request, so the listing is tied to whoever the security
 * context reports.
 */
package com.brarorex.barista.web.orders;

import com.brarorex.barista.domain.order.Order;
import com.brarorex.barista.domain.order.OrderRepository;
import com.brarorex.barista.security.BaristaSecurityContext;
import com.brarorex.barista.web.orders.resources.OrderSummaryResource;
import com.brarorex.barista.web.orders.resources.OrderSummaryResourceAssembler;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.Resources;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import static org.springframework.http.MediaType.APPLICATION_JSON_VALUE;

@RestController
@RequestMapping("/api/me/orders")
public class MyOrdersController {

    private final OrderRepository orderRepository;
    private final BaristaSecurityContext securityContext;
    private final OrderSummaryResourceAssembler orderSummaryResourceAssembler;

    @Autowired
    public MyOrdersController(OrderRepository orderRepository, BaristaSecurityContext securityContext, OrderSummaryResourceAssembler orderSummaryResourceAssembler) {
        this.orderRepository = orderRepository;
        this.securityContext = securityContext;
        this.orderSummaryResourceAssembler = orderSummaryResourceAssembler;
    }

    @RequestMapping(method = RequestMethod.GET, produces = APPLICATION_JSON_VALUE)
    public Resources<OrderSummaryResource> myOrders(@RequestParam Long roomId) {
        // The repository filters by both ids. The whole result list goes to the assembler without
        // paging, so every matching order comes back in one response that has no page metadata.
        final List<Order> orders = orderRepository.findByUserIdAndRoomIdOrderByStatusUpdatedDesc(securityContext.userId(), roomId);
        return new Resources<>(orderSummaryResourceAssembler.toResources(orders));
    }
}
