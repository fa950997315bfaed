/*
 * Embeds a front cover's name and optional print-on-cover text as columns of an owning entity.
 */
package com.brarorex.barista.domain.order.attributes

import javax.persistence.Column
import javax.persistence.Embeddable

import com.brarorex.barista.web.orders.requests.dto.FrontCoverDTO

@Embeddable
data class FrontCover(
    @Column(name = "front_cover_name")
    val name: String,

    @Column(name = "front_cover_print_on_cover")
    val printOnCover: String? = null
)

/**
 * Factory named like the class: a null DTO gives null, and otherwise the fields are copied without
 * checks.
 */
fun FrontCover(frontCoverDTO: FrontCoverDTO?): FrontCover? {
    return if (frontCoverDTO === null) null else FrontCover(frontCoverDTO.name, frontCoverDTO.printOnCover)
}
