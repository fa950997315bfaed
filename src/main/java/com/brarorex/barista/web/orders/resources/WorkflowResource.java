/*
 * Pairs one order status with the summaries of the orders that have it, as a hypermedia resource
 * that Jackson writes out with the two fields below.
 */
package com.brarorex.barista.web.orders.resources;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;
import com.brarorex.barista.domain.orderstatus.OrderStatus;

import java.util.List;

import org.springframework.hateoas.ResourceSupport;
import org.springframework.hateoas.core.Relation;

/**
 * When several of these are rendered as a collection, they are listed under the key "workflow".
 */
@Relation(collectionRelation = "workflow")
public class WorkflowResource extends ResourceSupport {

    @JsonProperty private final OrderStatus status;
    @JsonProperty private final List<OrderSummaryResource> orders;

    public WorkflowResource(OrderStatus status, List<OrderSummaryResource> orders) {
        this.status = status;
        this.orders = orders;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("status", status)
                .add("orders", orders)
                .toString();
    }
}
