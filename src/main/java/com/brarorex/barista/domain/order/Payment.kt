/*
 * Embeddable value holding a payment record, mapped into the table of the entity that embeds it
 * through payment_-prefixed columns. The amount and adjustment are decimals with up to 15 digits,
 * 2 after the point. The user who charged is a many-to-one link through payment_charged_by_id, and
 * the account is itself embedded. Every field has a default, so Kotlin generates the no-argument
 * constructor JPA needs.
 */
package com.brarorex.barista.domain.order

import com.brarorex.barista.domain.user.User
import java.math.BigDecimal
import java.time.Instant
import javax.persistence.Column
import javax.persistence.Embeddable
import javax.persistence.Embedded
import javax.persistence.JoinColumn
import javax.persistence.ManyToOne

@Embeddable
data class Payment(
        @Column(name = "payment_charged")
        var charged: Boolean = false,

        @Column(name = "payment_amount", columnDefinition = "decimal", precision = 15, scale = 2)
        var amount: BigDecimal? = null,

        @Column(name = "payment_adjustment", columnDefinition = "decimal", precision = 15, scale = 2)
        var adjustment: BigDecimal? = null,

        @Column(name = "payment_adjustment_reason")
        var adjustmentReason: String? = null,

        @Column(name = "payment_charged_time")
        var chargedTime: Instant? = null,

        @ManyToOne
        @JoinColumn(name = "payment_charged_by_id")
        var chargedBy: User? = null,

        @Embedded
        var account: Account? = null
)
