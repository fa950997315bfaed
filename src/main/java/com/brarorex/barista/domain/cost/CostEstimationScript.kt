/*
 * Persists a cost estimation script that belongs to one room, with its name, stored text, optional
 * description and last-modified time. The setters are private, so other code changes a script only
 * through modify, which also updates the timestamp.
 */
package com.brarorex.barista.domain.cost

import com.brarorex.barista.domain.BaristaEntity
import com.brarorex.barista.domain.room.Room
import com.brarorex.barista.web.cost.ModifyCostEstimationScriptRequest
import com.brarorex.barista.web.cost.SubmitCostEstimationScriptRequest

import java.time.Instant

import javax.persistence.Basic
import javax.persistence.Entity
import javax.persistence.Lob
import javax.persistence.ManyToOne

@Entity
class CostEstimationScript : BaristaEntity {
    @Basic
    lateinit var name: String
        private set

    @Lob
    lateinit var content: String
        private set

    @Basic
    var description: String? = null
        private set

    @Basic
    lateinit var lastModified: Instant
        private set

    @ManyToOne
    lateinit var room: Room
        private set

    constructor() : super()

    constructor(name: String, content: String, description: String? = null, lastModified: Instant = Instant.now(), room: Room) : super() {
        this.name = name
        this.content = content
        this.description = description
        this.lastModified = lastModified
        this.room = room
    }

    /**
     * Builds a script from a submit request, and the default argument sets lastModified to the
     * current instant.
     */
    constructor(request: SubmitCostEstimationScriptRequest, room: Room) : this(request.name, request.content, request.description, room = room)

    /**
     * Applies only the non-null request fields, so a null keeps the old value and the description
     * cannot be cleared here. lastModified is refreshed even when nothing changed.
     */
    fun modify(request: ModifyCostEstimationScriptRequest) {
        request.content?.let { this.content = it }
        request.description?.let { this.description = it }
        request.name?.let { this.name = it }
        this.lastModified = Instant.now()
    }
}
