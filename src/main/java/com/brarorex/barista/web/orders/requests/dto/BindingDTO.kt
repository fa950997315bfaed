/*
 * Names a binding with an optional attribute list that defaults to null; this is not a data class,
 * so two instances with equal fields still compare unequal.
 */
package com.brarorex.barista.web.orders.requests.dto

class BindingDTO @JvmOverloads constructor(val name: String, val subAttributes: List<BindingAttributeDTO>? = null)
