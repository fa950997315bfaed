/*
 * Parsing failure raised when a product's Markdown description is absent, unreadable or blank;
 * catching ProductParsingException also catches it.
 */
package com.brarorex.barista.domain.product.parser

class ProductDescriptionMissingException(message: String?) : ProductParsingException(message)
