/*
 * Checked public exception that carries a caller-supplied message about a failed order status
 * lookup.
 */
package com.brarorex.barista.domain.orderstatus;

public class OrderStatusNotFoundException extends Exception {

    public OrderStatusNotFoundException(String message) {
        super(message);
    }

}
