package com.brarorex.barista.domain.order.attributes

import javax.persistence.DiscriminatorValue
import javax.persistence.Entity

/**
 * Stored in the shared custom table with visibility ALL.
 */
@Entity
@DiscriminatorValue("ALL")
class Custom(
        name: String,
        fields: List<CustomField> = listOf()
): CustomBase(name, fields)
