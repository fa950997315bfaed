/*
 * Holds a charge request body: an order id, an amount and an optional adjustment with its reason.
 * The validate method throws InvalidChargeRequest on the first rule that fails, and the controller
 * turns that into a 400.
 */
package com.brarorex.barista.web.charging

import java.math.BigDecimal

data class ChargeRequest(
        val orderId: Long,
        val amount: BigDecimal,
        val adjustment: BigDecimal? = null,
        val adjustmentReason: String? = null) {

    /**
     * Example: amount 10.00 with adjustment -2.50 gives 7.50, and a null adjustment gives the
     * amount unchanged.
     */
    val totalAmount: BigDecimal
        get() = if (adjustment != null) amount.add(adjustment) else amount

    class InvalidChargeRequest(message: String?) : RuntimeException(message)

    fun validate() {
        if (adjustment != null) {
            // Both bounds are inclusive, so ±999_999_999_999 itself passes.
            if (adjustment > MAX_AMOUNT.toBigDecimal() || adjustment < MIN_AMOUNT.toBigDecimal()) {
                throw InvalidChargeRequest("Adjustment is invalid.")
            }
        }

        val totalAmount = totalAmount
        if (totalAmount < BigDecimal.ZERO) {
            throw InvalidChargeRequest("Total amount (amount plus any adjustment) must not be negative.")
        }
        if (totalAmount > MAX_AMOUNT.toBigDecimal()) {
            throw InvalidChargeRequest("Total amount (amount plus any adjustment) is too large.")
        }
        /**
         * The scale of a sum is the larger scale, so 10.001 plus -0.001 gives 10.000 with scale 3,
         * which is rejected even though its value is whole.
         */
        if (totalAmount.scale() > 2) {
            throw InvalidChargeRequest("Total amount (amount plus any adjustment) is not a valid currency value.")
        }

        /**
         * A reason is needed only when there is an adjustment, and a blank string such as "  "
         * does not count.
         */
        if (adjustment != null) {
            if (adjustmentReason.isNullOrBlank()) {
                throw InvalidChargeRequest("Adjustment reason is required")
            }
        }
    }
}

const val MAX_AMOUNT: Long =   999_999_999_999
const val MIN_AMOUNT: Long = -999_999_999_999
