/*
 * Builds the error body: each helper sets one field and leaves the other at its default, so reason
 * stays UNSPECIFIED unless given.
 */
package com.brarorex.barista.web

data class GrumpyResponse(val reason: String = GrumpyReason.UNSPECIFIED.name, val message: String? = null)

fun grumpyResponse(message: String?) = GrumpyResponse(message = message)

fun grumpyResponse(e: Exception) = GrumpyResponse(message = e.message)

fun grumpyResponse(reason: GrumpyReason) = GrumpyResponse(reason = reason.name)

/**
 * Takes a raw string, so reasons outside GrumpyReason can be sent.
 */
fun grumpyResponseWithReason(reason: String) = GrumpyResponse(reason = reason)
