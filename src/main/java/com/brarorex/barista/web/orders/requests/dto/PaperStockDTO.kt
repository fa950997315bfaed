/*
 * Holds paper size and color; @JvmOverloads lets Java callers omit the nullable type.
 */
package com.brarorex.barista.web.orders.requests.dto

data class PaperStockDTO @JvmOverloads constructor(val size: String, val color: String, val type: String? = null)
