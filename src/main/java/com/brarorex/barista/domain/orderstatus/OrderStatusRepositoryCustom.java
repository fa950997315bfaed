package com.brarorex.barista.domain.orderstatus;

/**
 * Custom order status repository
 *
 */
public interface OrderStatusRepositoryCustom {

    /**
     * Returns the lowest-positioned non-deleted New status for the room, or null if there is none.
     */
    public OrderStatus findDefault(Long roomId);

}
