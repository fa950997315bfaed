/*
 * Unchecked exception with no message, caught when a product name is duplicated.
 */
package com.brarorex.barista.domain.product.importer

class DuplicatedProductException : RuntimeException()
