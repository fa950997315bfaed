package com.brarorex.barista.domain.order.attributes

import javax.persistence.DiscriminatorValue
import javax.persistence.Entity

/**
 * Same custom table as Custom, with visibility OPERATOR_ONLY.
 */
@Entity
@DiscriminatorValue("OPERATOR_ONLY")
class CustomOperatorOnly(
        name: String,
        fields: List<CustomField> = listOf()
): CustomBase(name, fields)
