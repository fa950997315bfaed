/*
 * Persists one cost estimate line with a name, an optional description, a two-decimal cost and a
 * style.
 */
package com.brarorex.barista.domain.cost

import com.brarorex.barista.domain.BaristaEntity
import java.math.BigDecimal
import javax.persistence.Basic
import javax.persistence.Column
import javax.persistence.Entity
import javax.persistence.EnumType
import javax.persistence.Enumerated

@Entity
data class CostEstimateItem(
    @Basic
    val name: String,

    @Basic
    val description: String? = null,

    @Column(columnDefinition = "decimal", precision = 15, scale = 2)
    val cost: BigDecimal,

    @Enumerated(EnumType.STRING)
    val style: Style = Style.OPTION_1
) : BaristaEntity() {

    /**
     * Accepts any Number and truncates it through amount(), so 3.999 is stored as 3.99.
     */
    @Suppress("unused")
    constructor(name: String, description: String? = null, cost: Number, style: Style = Style.OPTION_1) : this(
        name, description, cost.amount(), style
    )

    /**
     * Stored by constant name, so renaming a constant breaks existing rows.
     */
    enum class Style {
        OPTION_1,
        OPTION_2
    }
}
