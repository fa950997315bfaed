@file:JvmName("GrumpyResponseKt")

package com.brarorex.barista.web

fun grumpyResponse(message: String?) = GrumpyResponse(message = message)

/**
 * Carries the exception's message, which may be null.
 */
fun grumpyResponse(e: Exception) = GrumpyResponse(message = e.message)

fun grumpyResponse(reason: GrumpyReason) = GrumpyResponse(reason = reason.name)

fun grumpyResponseWithReason(reason: String) = GrumpyResponse(reason = reason)
