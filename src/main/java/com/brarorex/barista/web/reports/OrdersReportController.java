/*
 * Serves an operator-only GET endpoint under /reports/orders that turns a filtered, paged order
 * query into a downloadable CSV file. Query parameters bind to a room id, an OrdersFilterRequest,
 * an optional UTC offset and a Pageable. The filter fields and pageable go to
 * OrdersService.process, and the orders of the resulting page, with the room id and offset, go to
 * OrdersReportService.csvContent. Failures become status codes rather than propagating.
 */
package com.brarorex.barista.web.reports;

import com.brarorex.barista.domain.order.InvalidDateRangeException;
import com.brarorex.barista.domain.order.Order;
import com.brarorex.barista.domain.order.OrdersReportService;
import com.brarorex.barista.domain.order.OrdersService;
import com.brarorex.barista.domain.orderstatus.OrderStatusNotFoundException;
import com.brarorex.barista.web.GrumpyResponseKt;
import com.brarorex.barista.web.orders.requests.OrdersFilterRequest;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
@RequestMapping("/reports/orders")
public class OrdersReportController {

    private static final Logger log = LoggerFactory.getLogger(OrdersReportController.class);

    private final OrdersService ordersService;
    private final OrdersReportService ordersReportService;

    @Autowired
    public OrdersReportController(final OrdersService ordersService,
                                  final OrdersReportService ordersReportService) {
        this.ordersService = ordersService;
        this.ordersReportService = ordersReportService;
    }

    /**
     * Spring Security evaluates hasRole against the authority ROLE_OPERATOR, so callers without it
     * are rejected before the method runs. The filter object has no annotation, so Spring binds
     * its fields from query parameters by name, and utcOffset falls back to 0 when absent.
     */
    @PreAuthorize("hasRole('OPERATOR')")
    @GetMapping
    public ResponseEntity ordersReport(@RequestParam final Long roomId,
                                       final OrdersFilterRequest filterRequest,
                                       @RequestParam(required = false, defaultValue = "0") final int utcOffset,
                                       final Pageable pageable) {
        try {
            final Page<Order> matchedOrdersPage = ordersService.process(roomId,
                                                                         filterRequest.getKeyword(),
                                                                         filterRequest.getStatusId(),
                                                                         filterRequest.getProductName(),
                                                                         filterRequest.getOrderDateRangeFilter(),
                                                                         pageable);
            // Only the content of the one requested page reaches the CSV. For example,
            // page=0&size=20 exports the first 20 matches, not every match.
            final String csvContent = ordersReportService.csvContent(roomId,
                                                                     matchedOrdersPage.getContent(),
                                                                     utcOffset);
            final HttpHeaders headers = new HttpHeaders();
            headers.set(HttpHeaders.CONTENT_TYPE, "text/csv; charset=utf-8");
            // The attachment disposition makes browsers save the body as orders.csv instead of
            // rendering it.
            headers.set(HttpHeaders.CONTENT_DISPOSITION, String.format("attachment;filename=\"%s\"", "orders.csv"));
            return ResponseEntity.ok().headers(headers).body(csvContent);
        } catch (OrderStatusNotFoundException e) {
            log.warn("Cannot process invalid statusId of {}", filterRequest.getStatusId());
            return ResponseEntity.badRequest().build();
        } catch (InvalidDateRangeException e) {
            return ResponseEntity.badRequest().body(GrumpyResponseKt.grumpyResponse(e));
        } catch (IOException e) {
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).build();
        }
    }
}
