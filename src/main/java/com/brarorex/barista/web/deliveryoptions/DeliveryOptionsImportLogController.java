/*
 * Lets callers with the OPERATOR role read the import log that DeliveryOptionsImporter returns for
 * a room, sending whatever object importLog yields as the JSON body with status 200.
 */
package com.brarorex.barista.web.deliveryoptions;

import com.brarorex.barista.domain.deliveryoption.DeliveryOptionsImporter;

import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import static org.springframework.http.MediaType.APPLICATION_JSON_VALUE;

@RestController
@RequestMapping(path = "/api/rooms/{roomId}/deliveryOptionsImportLog", produces = APPLICATION_JSON_VALUE)
public class DeliveryOptionsImportLogController {

    private final DeliveryOptionsImporter deliveryOptionsImporter;

    public DeliveryOptionsImportLogController(final DeliveryOptionsImporter deliveryOptionsImporter) {
        this.deliveryOptionsImporter = deliveryOptionsImporter;
    }

    /**
     * Get the log of delivery options importing
     *
     * @param roomId the room whose import log is returned
     * @return the import log
     */
    @PreAuthorize("hasRole('OPERATOR')")
    @GetMapping
    public ResponseEntity log(@PathVariable Long roomId) {

        // No exception is mapped here, so a failure in importLog leaves this method for Spring's
        // exception handling. A null log is still a 200, with an empty body.
        return ResponseEntity.ok(deliveryOptionsImporter.importLog(roomId));
    }
}
