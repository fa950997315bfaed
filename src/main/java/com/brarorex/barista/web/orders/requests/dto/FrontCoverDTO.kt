/*
 * Names a cover; printOnCover defaults to null for Kotlin callers, but without @JvmOverloads Java
 * callers must pass both arguments.
 */
package com.brarorex.barista.web.orders.requests.dto

data class FrontCoverDTO(val name: String, val printOnCover: String? = null)
