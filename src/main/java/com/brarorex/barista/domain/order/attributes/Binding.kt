package com.brarorex.barista.domain.order.attributes

import com.brarorex.barista.domain.BaristaEntity
import java.util.LinkedHashSet
import javax.persistence.Basic
import javax.persistence.CascadeType
import javax.persistence.Entity
import javax.persistence.FetchType
import javax.persistence.JoinColumn
import javax.persistence.OneToMany
import javax.persistence.OrderBy

/**
 * Attributes load eagerly in id order and live with the binding: removing one from the set deletes
 * its row.
 */
@Entity
data class Binding(
        @Basic val name: String,
        @OneToMany(fetch = FetchType.EAGER, cascade = [CascadeType.ALL], orphanRemoval = true)
        @JoinColumn(name = "binding_id", updatable = false, nullable = false)
        @OrderBy("id ASC")
        val attributes: Set<BindingAttribute> = LinkedHashSet()
) : BaristaEntity()
