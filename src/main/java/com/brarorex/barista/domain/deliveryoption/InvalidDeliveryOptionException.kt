/*
 * Exception carrying only a message about an invalid delivery option.
 */
package com.brarorex.barista.domain.deliveryoption

class InvalidDeliveryOptionException(message: String) : Exception(message)
