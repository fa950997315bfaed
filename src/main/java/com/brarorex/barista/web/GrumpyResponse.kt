package com.brarorex.barista.web

/**
 * reason is a plain String so callers can pass reasons outside GrumpyReason.
 */
data class GrumpyResponse(val reason: String = GrumpyReason.UNSPECIFIED.name, val message: String? = null)
