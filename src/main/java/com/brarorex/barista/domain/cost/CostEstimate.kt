/*
 * Persists a cost estimate made of a total, an optional description and line items. The total is
 * stored with two decimals. Items are loaded eagerly, keep their list order through order_index,
 * and are saved and deleted together with the estimate, including items removed from the list.
 */
package com.brarorex.barista.domain.cost

import com.brarorex.barista.domain.BaristaEntity
import java.math.BigDecimal
import java.math.RoundingMode
import javax.persistence.Basic
import javax.persistence.CascadeType
import javax.persistence.Column
import javax.persistence.Entity
import javax.persistence.FetchType
import javax.persistence.JoinColumn
import javax.persistence.OneToMany
import javax.persistence.OrderColumn

@Entity
data class CostEstimate(
    @Column(columnDefinition = "decimal", precision = 15, scale = 2)
    val total: BigDecimal,

    @Basic
    val description: String?,

    @OneToMany(fetch = FetchType.EAGER, cascade = [CascadeType.ALL], orphanRemoval = true)
    @JoinColumn(name = "cost_estimate_id", nullable = false, updatable = false)
    @OrderColumn(name = "order_index")
    val items: List<CostEstimateItem> = listOf()
) : BaristaEntity() {

    /**
     * Accepts any Number and truncates it to two places via amount(), so 12.349 becomes 12.34.
     */
    @Suppress("unused")
    constructor(total: Number, description: String?, items: List<CostEstimateItem>) : this(total.amount(), description, items)
}

// Truncates (not rounds) to two decimal places.
fun Number.amount(): BigDecimal = toDouble().toString().toBigDecimal().setScale(2, RoundingMode.DOWN)
