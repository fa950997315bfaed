/*
 * Names a material; @JvmOverloads gives Java constructors taking one, two or three arguments, with
 * any missing color field left null.
 */
package com.brarorex.barista.web.orders.requests.dto

data class MaterialDTO @JvmOverloads constructor(val name: String, val colorName: String? = null, val colorValue: String? = null)
