/*
 * Embeds a paper stock's size, color and optional type into an owning entity. It is built from a
 * request DTO that is validated before copying.
 */
package com.brarorex.barista.domain.order.attributes

import javax.persistence.Column
import javax.persistence.Embeddable

import com.brarorex.barista.domain.order.InvalidOrderException
import com.brarorex.barista.web.orders.requests.dto.PaperStockDTO

@Embeddable
data class PaperStock(
    @Column(name = "paper_stock_size")
    val size: String,

    @Column(name = "paper_stock_color")
    val color: String,

    @Column(name = "paper_stock_type")
    val type: String? = null
)

@Throws(InvalidOrderException::class)
fun PaperStock(paperStockDTO: PaperStockDTO?): PaperStock? {
    if (paperStockDTO === null) {
        return null
    }
    /**
     * The checks run in order, so a DTO with both size and color blank reports only the size
     * error.
     */
    if (paperStockDTO.size.isBlank()) {
        throw InvalidOrderException("Paper stock size is required.")
    }
    if (paperStockDTO.color.isBlank()) {
        throw InvalidOrderException("Paper stock color is required.")
    }
    /**
     * A null type is allowed, but a present blank type such as "  " is rejected.
     */
    if (paperStockDTO.type?.isBlank() == true) {
        throw InvalidOrderException("Paper stock type should not be empty.")
    }
    return PaperStock(paperStockDTO.size, paperStockDTO.color, paperStockDTO.type)
}
