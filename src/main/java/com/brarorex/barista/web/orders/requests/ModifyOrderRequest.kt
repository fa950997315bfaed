/*
 * Holds the data for a request to change an order as one immutable value: three job-file lists
 * plus nullable order details and print options, most typed by the imported DTO classes. Job files
 * come in three lists: added and modified entries carry a full JobFileDTO, while removals carry
 * only Long values. The due field is a java.time Instant, a point on the UTC timeline with no time
 * zone.
 */
package com.brarorex.barista.web.orders.requests

import com.brarorex.barista.web.orders.requests.dto.AccountDTO
import com.brarorex.barista.web.orders.requests.dto.BindingDTO
import com.brarorex.barista.web.orders.requests.dto.ColorDTO
import com.brarorex.barista.web.orders.requests.dto.CopiesDTO
import com.brarorex.barista.web.orders.requests.dto.CustomDTO
import com.brarorex.barista.web.orders.requests.dto.FrontCoverDTO
import com.brarorex.barista.web.orders.requests.dto.JobFileDTO
import com.brarorex.barista.web.orders.requests.dto.MaterialDTO
import com.brarorex.barista.web.orders.requests.dto.PackagingDTO
import com.brarorex.barista.web.orders.requests.dto.PaperStockDTO
import com.brarorex.barista.web.orders.requests.dto.PrintOnBothSidesDTO
import com.brarorex.barista.web.orders.requests.dto.SimpleOptionDTO

import java.time.Instant

/**
 * Every parameter has a default, so callers can pass only the fields they need by name: the three
 * lists default to empty and every other field to null. As a data class it gets field-by-field
 * equals, hashCode, toString and copy.
 */
data class ModifyOrderRequest(
    val jobFilesAdded: List<JobFileDTO> = emptyList(),

    val jobFilesModified: List<JobFileDTO> = emptyList(),

    val jobFilesRemoved: List<Long> = emptyList(),

    val physicalCopySupplied: Boolean? = null,

    val title: String? = null,

    val chargeAccount: AccountDTO? = null,

    val additionalInstructions: String? = null,

    val deliveryOptionName: String? = null,

    val deliveryOptionDescription: String? = null,

    val deliveryOptionDetailsLabel: String? = null,

    val deliveryOptionDetails: String? = null,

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

    val customOperatorOnly: CustomDTO? = null
)
