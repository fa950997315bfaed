/*
 * Holds an immutable snapshot of an OrdersUpdatedEvent's user id, timestamp and created flag for
 * sending to WebSocket clients. The getters expose these three values for serialization, and
 * toString gives the logged form.
 */
package com.brarorex.barista.web.orders;

import com.google.common.base.MoreObjects;
import com.brarorex.barista.domain.order.OrdersUpdatedEvent;

public final class OrdersUpdatedMessage {

    private final long userId;

    private final long timestamp;

    private final boolean created;


    /**
     * The values are copied as primitives at construction, so later changes to the event object do
     * not affect the message.
     */
    public OrdersUpdatedMessage(final OrdersUpdatedEvent event) {
        this.userId = event.getUserId();
        this.timestamp = event.getTimestamp();
        this.created = event.isCreated();
    }

    public long getUserId() {
        return userId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isCreated() {
        return created;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("userId", userId)
                .add("timestamp", timestamp)
                .add("created", created)
                .toString();
    }
}
