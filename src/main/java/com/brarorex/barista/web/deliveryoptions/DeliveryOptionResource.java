/*
 * Wraps a DeliveryOption so it can carry hypermedia links, with @Relation naming the embedded
 * single and collection keys.
 */
package com.brarorex.barista.web.deliveryoptions;

import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.google.common.base.MoreObjects;
import com.brarorex.barista.domain.deliveryoption.DeliveryOption;

import org.springframework.hateoas.ResourceSupport;
import org.springframework.hateoas.core.Relation;

@Relation(value = "deliveryOption", collectionRelation = "deliveryOptions")
class DeliveryOptionResource extends ResourceSupport {


    @JsonUnwrapped
    private final DeliveryOption deliveryOption;

    DeliveryOptionResource(final DeliveryOption deliveryOption) {
        this.deliveryOption = deliveryOption;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                          .add("deliveryOption", deliveryOption)
                          .toString();
    }
}
