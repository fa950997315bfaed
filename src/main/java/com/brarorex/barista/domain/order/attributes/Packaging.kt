/*
 * Embeds a packaging name and optional items-per-set count into an owning entity.
 */
package com.brarorex.barista.domain.order.attributes

import javax.persistence.Column
import javax.persistence.Embeddable

import com.brarorex.barista.web.orders.requests.dto.PackagingDTO

@Embeddable
data class Packaging(
    @Column(name = "packaging_name")
    val name: String,

    @Column(name = "packaging_items_per_set")
    val itemsPerSet: Int? = null
)

/**
 * A null DTO gives null; otherwise the values are copied unchecked, so an itemsPerSet of zero or
 * below is kept.
 */
fun Packaging(packagingDTO: PackagingDTO?): Packaging? {
    return if (packagingDTO === null) null else Packaging(packagingDTO.name, packagingDTO.itemsPerSet)
}
