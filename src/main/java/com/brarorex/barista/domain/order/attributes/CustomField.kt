/*
 * Persists one custom name/value pair. Both columns are non-optional, and the value stays mutable
 * after creation.
 */
package com.brarorex.barista.domain.order.attributes

import com.brarorex.barista.domain.BaristaEntity
import javax.persistence.Basic
import javax.persistence.Entity

@Entity
data class CustomField(
        @field:Basic(optional = false) val name: String,
        @field:Basic(optional = false) var value: String
): BaristaEntity()
