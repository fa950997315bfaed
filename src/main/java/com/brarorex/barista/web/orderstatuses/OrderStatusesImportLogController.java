/*
 * Exposes, to operators only, the import log of a room's order statuses, returning whatever the
 * importer gives for the room id as the JSON body.
 */
package com.brarorex.barista.web.orderstatuses;

import com.brarorex.barista.domain.orderstatus.OrderStatusImporter;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(path = "/api/rooms/{roomId}/orderStatusesLog", produces = MediaType.APPLICATION_JSON_VALUE)
public class OrderStatusesImportLogController {

    private final OrderStatusImporter orderStatusImporter;

    @Autowired
    public OrderStatusesImportLogController(OrderStatusImporter orderStatusImporter) {
        this.orderStatusImporter = orderStatusImporter;
    }

    /**
     * Spring Security checks the role before the method runs; a caller without it is refused and
     * the importer is never asked.
     */
    @PreAuthorize("hasRole('OPERATOR')")
    @GetMapping
    public ResponseEntity logs(@PathVariable Long roomId) {
        // No wrapping or links are added to the log.
        return ResponseEntity.ok(orderStatusImporter.importLog(roomId));
    }
}
