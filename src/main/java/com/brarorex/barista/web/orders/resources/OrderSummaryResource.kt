/*
 * JSON view of an order for listings, with each field read from the Order once, when the object is
 * built. @JsonProperty exposes each private field, and @Relation names items "order" and
 * collections "orders" in embedded output.
 */
package com.brarorex.barista.web.orders.resources

import com.fasterxml.jackson.annotation.JsonProperty
import com.google.common.base.MoreObjects
import com.brarorex.barista.domain.order.Order
import com.brarorex.barista.web.orderstatuses.OrderStatusResource

import org.springframework.hateoas.ResourceSupport
import org.springframework.hateoas.core.Relation

@Relation(value = "order", collectionRelation = "orders")
class OrderSummaryResource(entity: Order) : ResourceSupport() {

    @JsonProperty
    private val id = entity.id

    @JsonProperty
    private val user = entity.user

    /**
     * Status is wrapped in its own resource type rather than serialized raw.
     */
    @JsonProperty
    private val status = OrderStatusResource(entity.status)

    @JsonProperty
    private val submitted = entity.submitted

    @JsonProperty
    private val lastActivity = entity.lastActivity

    @JsonProperty
    private val title = entity.title

    @JsonProperty
    private val payment = entity.payment

    @JsonProperty
    private val costEstimate = entity.costEstimate

    /**
     * Only the first job file is shown; an order with none yields null.
     */
    @JsonProperty
    private val jobFile = entity.jobFiles.firstOrNull()

    @JsonProperty
    private val productName = entity.productName

    @JsonProperty
    private val due = entity.due

    override fun toString(): String =
        MoreObjects.toStringHelper(this)
            .add("id ", id)
            .add("user", user)
            .add("status", status)
            .add("submitted ", submitted)
            .add("lastActivity", lastActivity)
            .add("title ", title)
            .add("payment", payment)
            .add("costEstimate", costEstimate)
            .add("jobFile", jobFile)
            .add("productName", productName)
            .add("due", due)
            .toString()
}
