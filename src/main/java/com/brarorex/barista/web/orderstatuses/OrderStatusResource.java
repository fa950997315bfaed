/*
 * Copies the displayable fields of an order status into an immutable hypermedia resource, so JSON
 * is written from a snapshot and not from the entity itself.
 */
package com.brarorex.barista.web.orderstatuses;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;
import com.brarorex.barista.domain.orderstatus.OrderStatus;
import com.brarorex.barista.domain.orderstatus.OrderStatusType;

import org.springframework.hateoas.ResourceSupport;
import org.springframework.hateoas.core.Relation;

/**
 * Sets the keys used in hypermedia output: "orderStatus" for one item and "orderStatuses" when a
 * collection of them is embedded.
 */
@Relation(value="orderStatus", collectionRelation="orderStatuses")
public class OrderStatusResource extends ResourceSupport {

    @JsonProperty private final Long id;
    @JsonProperty private final String name;
    @JsonProperty private final OrderStatusType type;
    @JsonProperty private final boolean charging;
    @JsonProperty private final boolean deleted;

    /**
     * The values are read once here; later changes to the entity are not seen in this resource.
     */
    public OrderStatusResource(OrderStatus orderStatus) {
        this.id = orderStatus.getId();
        this.name = orderStatus.getName();
        this.type = orderStatus.getType();
        this.charging = orderStatus.isCharging();
        this.deleted = orderStatus.isDeleted();
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("id", id)
                .add("name", name)
                .add("type", type)
                .add("charging", charging)
                .add("deleted", deleted)
                .toString();
    }
}
