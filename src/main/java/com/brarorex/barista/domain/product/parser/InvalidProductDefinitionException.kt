/*
 * Unchecked exception that is built from either a message or a wrapped cause, one per constructor.
 */
package com.brarorex.barista.domain.product.parser

class InvalidProductDefinitionException : RuntimeException {

    constructor(message: String) : super(message)

    constructor(cause: Throwable) : super(cause)

}
