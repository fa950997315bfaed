/*
 * Checked exception raised when an order status gets a blank name or no type.
 */
package com.brarorex.barista.domain.orderstatus;

class InvalidOrderStatusException extends Exception {
    InvalidOrderStatusException(String message) {
        super(message);
    }
}
