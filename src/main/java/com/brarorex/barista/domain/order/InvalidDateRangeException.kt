/*
 * Checked exception that OrderDateRangeFilter.create throws for a refused range or field.
 */
package com.brarorex.barista.domain.order

class InvalidDateRangeException(message: String) : Exception(message)
