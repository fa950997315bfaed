/*
 * Carries the inputs for a cost estimate: the room id, product name and delivery option name,
 * optional created and due times, and one optional DTO per print option such as copies, colour,
 * paper stock, binding, packaging and custom fields. It can be filled directly, where created
 * defaults to the moment of construction and every option defaults to null, or built from an Order
 * by the secondary constructor. That constructor copies each order option into its DTO only when
 * the option is present, so an absent option stays null, and it takes created from the order's
 * submitted time rather than the current time. From an order, pages is always set by summing
 * colour and grayscale page counts over all job files: files with 3 colour and 5 grayscale pages
 * and with 2 colour and 0 grayscale pages give PageMetadataDTO(5, 5), and no job files give (0,
 * 0).
 */
package com.brarorex.barista.web.cost

import com.brarorex.barista.domain.order.Order
import com.brarorex.barista.web.orders.requests.dto.BindingAttributeDTO
import com.brarorex.barista.web.orders.requests.dto.BindingDTO
import com.brarorex.barista.web.orders.requests.dto.ColorDTO
import com.brarorex.barista.web.orders.requests.dto.CopiesDTO
import com.brarorex.barista.web.orders.requests.dto.CustomDTO
import com.brarorex.barista.web.orders.requests.dto.CustomFieldDTO
import com.brarorex.barista.web.orders.requests.dto.FrontCoverDTO
import com.brarorex.barista.web.orders.requests.dto.MaterialDTO
import com.brarorex.barista.web.orders.requests.dto.PackagingDTO
import com.brarorex.barista.web.orders.requests.dto.PageMetadataDTO
import com.brarorex.barista.web.orders.requests.dto.PaperStockDTO
import com.brarorex.barista.web.orders.requests.dto.PrintOnBothSidesDTO
import com.brarorex.barista.web.orders.requests.dto.SimpleOptionDTO
import java.time.Instant

/**
 * Request object for estimating order costs.
 * Can be constructed either from an existing Order or from individual fields.
 */
data class EstimateCostRequest(
    val roomId: Long,
    val productName: String,
    val deliveryOptionName: String,
    val created: Instant? = Instant.now(),
    val due: Instant? = null,
    val copies: CopiesDTO? = null,
    val color: ColorDTO? = null,
    val printOnBothSides: PrintOnBothSidesDTO? = null,
    val paperStock: PaperStockDTO? = null,
    val collating: SimpleOptionDTO? = null,
    val frontCover: FrontCoverDTO? = null,
    val backCover: SimpleOptionDTO? = null,
    val binding: BindingDTO? = null,
    val cutting: SimpleOptionDTO? = null,
    val holePunching: SimpleOptionDTO? = null,
    val folding: SimpleOptionDTO? = null,
    val packaging: PackagingDTO? = null,
    val laminating: SimpleOptionDTO? = null,
    val proofRequired: SimpleOptionDTO? = null,
    val material: MaterialDTO? = null,
    val custom: CustomDTO? = null,
    val customOperatorOnly: CustomDTO? = null,
    val pages: PageMetadataDTO? = null
) {
    /**
     * Secondary constructor that takes an Order and converts it to EstimateCostRequest
     */
    constructor(order: Order) : this(
        roomId = order.room.id,
        productName = order.productName,
        deliveryOptionName = order.deliveryOptionName,
        created = order.submitted,
        due = order.due,
        copies = order.copies?.let { CopiesDTO(it.quantity) },
        color = order.color?.let { ColorDTO(it.enabled) },
        printOnBothSides = order.printOnBothSides?.let { PrintOnBothSidesDTO(it.enabled) },
        paperStock = order.paperStock?.let { 
            // The arguments are passed by position, so they bind to the DTO's first three
            // parameters in the order size, colour, type; if the two orders differ and the types
            // match, values are swapped silently.
            PaperStockDTO(it.size, it.color, it.type) 
        },
        collating = order.collating?.let { SimpleOptionDTO(it.name) },
        frontCover = order.frontCover?.let { FrontCoverDTO(it.name, it.printOnCover) },
        backCover = order.backCover?.let { SimpleOptionDTO(it.name) },
        binding = order.binding?.let { 
            // Each binding attribute becomes a BindingAttributeDTO with the same name and value,
            // in the list's order; a binding with no attributes gives a DTO with an empty list,
            // not null.
            BindingDTO(it.name, it.attributes.map { attr ->
                BindingAttributeDTO(attr.name, attr.value)
            })
        },
        cutting = order.cutting?.let { SimpleOptionDTO(it.name) },
        holePunching = order.holePunching?.let { SimpleOptionDTO(it.name) },
        folding = order.folding?.let { SimpleOptionDTO(it.name) },
        packaging = order.packaging?.let { PackagingDTO(it.name, it.itemsPerSet) },
        laminating = order.laminating?.let { SimpleOptionDTO(it.name) },
        proofRequired = order.proofRequired?.let { SimpleOptionDTO(it.name) },
        material = order.material?.let { MaterialDTO(it.name, it.colorName, it.colorValue) },
        custom = order.custom?.let { CustomDTO(it.name, it.fields.map { field ->
            CustomFieldDTO(field.name, field.value)
        }) },
        customOperatorOnly = order.customOperatorOnly?.let { CustomDTO(it.name, it.fields.map { field ->
            CustomFieldDTO(field.name, field.value)
        }) },
        pages = PageMetadataDTO(order.jobFiles.sumOf { it.pageMetadata.colorPages }, order.jobFiles.sumOf { it.pageMetadata.grayscalePages })
    )
}
