/*
 * Thrown when a charge is requested for an order whose payment is already marked charged.
 */
package com.brarorex.barista.domain.charging;

public class OrderAlreadyChargedException extends Exception {}
