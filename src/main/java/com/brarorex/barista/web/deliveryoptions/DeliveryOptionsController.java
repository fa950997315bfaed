/*
 * Serves the delivery options of a room as a JSON collection of linked resources. It reads them
 * from DeliveryOptionRepository and converts them through a DeliveryOptionResourceAssembler built
 * for that room on each request.
 */
package com.brarorex.barista.web.deliveryoptions;

import com.brarorex.barista.domain.deliveryoption.DeliveryOption;
import com.brarorex.barista.domain.deliveryoption.DeliveryOptionRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.Resources;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import static org.springframework.http.MediaType.APPLICATION_JSON_VALUE;

@RestController
@RequestMapping(value = "/api/rooms/{roomId}/deliveryOptions", produces = APPLICATION_JSON_VALUE)
class DeliveryOptionsController {

    private final DeliveryOptionRepository deliveryOptionRepository;

    @Autowired
    DeliveryOptionsController(final DeliveryOptionRepository deliveryOptionRepository) {
        this.deliveryOptionRepository = deliveryOptionRepository;
    }

    @GetMapping
    ResponseEntity deliveryOptions(@PathVariable Long roomId) {

        List<DeliveryOption> deliveryOptions = deliveryOptionRepository.find(roomId);
        // A null result and an empty list are treated alike and answered with status 418 and no
        // body, so a client cannot tell them apart and never receives an empty collection.
        if (deliveryOptions == null || deliveryOptions.isEmpty()) {
            return ResponseEntity.status(HttpStatus.I_AM_A_TEAPOT).build();
        } else {
            // The assembler is created per call because it holds the roomId used in every self
            // link.
            return ResponseEntity.ok(new Resources<>(new DeliveryOptionResourceAssembler(roomId).toResources(deliveryOptions)));
        }

    }
}
