/*
 * Checked base exception for product parsing failures; it is open so subclasses can extend it, and
 * its message may be null.
 */
package com.brarorex.barista.domain.product.parser

open class ProductParsingException(message: String?) : Exception(message)
