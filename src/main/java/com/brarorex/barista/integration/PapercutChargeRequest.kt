/*
 * Data for one charge; accountId is its only optional field.
 */
package com.brarorex.barista.integration

import java.math.BigDecimal

data class PapercutChargeRequest(
    val userExternalId: Long,
    val amount: BigDecimal,
    val comment: String,
    val chargedByExternalId: Long,
    val accountId: Long?
)
