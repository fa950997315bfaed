/*
 * A JPA entity for a named product that belongs to a room and may have a cost estimation script.
 * Private setters mean only the script can change after construction.
 */
package com.brarorex.barista.domain.product.entities

import com.google.common.base.MoreObjects
import com.brarorex.barista.domain.BaristaEntity
import com.brarorex.barista.domain.cost.CostEstimationScript
import com.brarorex.barista.domain.room.Room
import javax.persistence.Basic
import javax.persistence.Entity
import javax.persistence.ManyToOne

@Entity
class Product : BaristaEntity {

    @ManyToOne
    lateinit var room: Room
        private set

    @ManyToOne
    var costEstimationScript: CostEstimationScript? = null
        private set

    @Basic
    lateinit var name: String
        private set

    fun updateCostEstimationScript(costEstimationScript: CostEstimationScript?) {
        this.costEstimationScript = costEstimationScript
    }

    /**
     * Reading the lateinit name throws if it was never set.
     */
    override fun toString() = MoreObjects.toStringHelper(this)
            .add("id", id)
            .add("name", name)
            .toString()


    constructor(room: Room, costEstimationScript: CostEstimationScript? = null, name: String) {
        this.room = room
        this.costEstimationScript = costEstimationScript
        this.name = name
    }


    /**
     * JPA needs this no-argument constructor; it leaves room and name uninitialized until the
     * provider fills them.
     */
    constructor()
}
