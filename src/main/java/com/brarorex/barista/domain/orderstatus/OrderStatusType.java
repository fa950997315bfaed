package com.brarorex.barista.domain.orderstatus;

/**
 * An order status type.
 *
 */
public enum OrderStatusType {
    /**
     * findDefault picks among New statuses only.
     */
    New,
    InProgress,
    Completed;
}
