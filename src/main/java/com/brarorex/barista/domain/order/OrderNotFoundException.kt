/*
 * Checked exception with no message or cause; callers learn only its type.
 */
package com.brarorex.barista.domain.order

class OrderNotFoundException : Exception()
