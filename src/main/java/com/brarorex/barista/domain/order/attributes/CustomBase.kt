/*
 * Shared persistence base for custom entries. Both subclasses live in one custom table and are
 * told apart by the visibility column, and each entry owns an ordered list of fields.
 */
package com.brarorex.barista.domain.order.attributes

import com.google.common.base.MoreObjects
import com.brarorex.barista.domain.BaristaEntity
import javax.persistence.Basic
import javax.persistence.CascadeType
import javax.persistence.DiscriminatorColumn
import javax.persistence.Entity
import javax.persistence.FetchType
import javax.persistence.Inheritance
import javax.persistence.InheritanceType
import javax.persistence.JoinColumn
import javax.persistence.OneToMany
import javax.persistence.OrderColumn
import javax.persistence.Table

@Entity
@Table(name = "custom")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "visibility")
abstract class CustomBase(
        @Basic open val name: String,
        @OneToMany(fetch = FetchType.EAGER, cascade = [CascadeType.ALL], orphanRemoval = true)
        @JoinColumn(name = "custom_id", updatable = false, nullable = false)
        @OrderColumn(name = "order_index")
        open val fields: List<CustomField> = listOf()
) : BaristaEntity() {

    /**
     * Prints the name and the fields, and each field uses CustomField's own toString.
     */
    override fun toString(): String {
        return MoreObjects.toStringHelper(this)
                .add("name", name)
                .add("fields", fields)
                .toString()
    }
}
