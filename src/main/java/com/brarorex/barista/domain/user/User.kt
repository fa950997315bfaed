package com.brarorex.barista.domain.user

import com.google.common.base.MoreObjects
import com.brarorex.barista.domain.BaristaEntity
import com.brarorex.barista.utils.isNotNullNorBlank
import javax.persistence.Basic
import javax.persistence.Column
import javax.persistence.Entity

/**
 * Local copy of a print server user, keyed by the print server's id (externalId). UserService
 * refreshes it from the print server at each sign-in.
 */
@Entity
class User() : BaristaEntity() {

    @Column(unique = true)
    var externalId: Long = 0
        private set

    @Basic
    lateinit var name: String
        private set

    @Basic
    var fullName: String? = null
        private set

    @Basic
    var email: String? = null
        private set

    @Basic
    var isAdmin: Boolean = false
        private set

    constructor(externalId: Long) : this() {
        this.externalId = externalId
    }

    /**
     * Falls back to name when fullName is null, empty or whitespace only.
     */
    val displayName: String
        get() = if (fullName.isNotNullNorBlank()) fullName!! else name

    fun update(name: String, fullName: String?, email: String?, isAdmin: Boolean) {
        this.name = name
        this.fullName = fullName
        this.email = email
        this.isAdmin = isAdmin
    }

    override fun toString(): String = MoreObjects.toStringHelper(this)
            .add("id", id)
            .add("externalId", externalId)
            .add("name", name)
            .add("fullName", fullName)
            .add("email", email)
            .add("isAdmin", isAdmin)
            .toString()
}
