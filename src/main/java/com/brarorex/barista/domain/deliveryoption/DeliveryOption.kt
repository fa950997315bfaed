/*
 * One delivery option whose cost defaults to zero; each construction, including data class copy,
 * runs validation and throws InvalidDeliveryOptionException on the first bad field.
 */
package com.brarorex.barista.domain.deliveryoption

import com.brarorex.barista.utils.isNotNullAndBlank
import java.math.BigDecimal

data class DeliveryOption(val name: String,
                          val description: String,
                          val detailsLabel: String?,
                          val cost: BigDecimal = BigDecimal.ZERO) {

  init {
    validate()
  }

  private fun validate() {
    if (name.isBlank()) {
      throw InvalidDeliveryOptionException("name must not be blank")
    }
    if (description.isBlank()) {
      throw InvalidDeliveryOptionException("description must not be blank")
    }
    if (detailsLabel.isNotNullAndBlank()) {
      throw InvalidDeliveryOptionException("detailsLabel must be NULL or not blank")
    }
    // A null label counts as length 0, so a 255-character label passes and a 256-character one
    // throws.
    if (detailsLabel?.length ?: 0 > 255) {
      throw InvalidDeliveryOptionException("detailsLabel length should be less than 256 characters.")
    }
  }
}
