package com.brarorex.barista.domain.order

import org.springframework.data.jpa.domain.Specification

// These are convenience helper functions for chaining optional specifications. If a fn returns a null
// spec, then the original spec is returned as is

private fun Specification<Order>.optionalAnd(fn: () -> Specification<Order>?): Specification<Order> =
    fn()?.let { newSpec ->
        this.and(newSpec)
    } ?: this

/**
 * fn runs at once, while the chain is built, not when the query runs. If it returns null, the spec
 * is not joined.
 */
private fun Specification<Order>.optionalOr(fn: () -> Specification<Order>?): Specification<Order> =
    fn()?.let { newSpec ->
        this.or(newSpec)
    } ?: this
