/*
 * Holds the data for one print order being submitted: who places it, the account to charge, the
 * delivery choice and its details, any attached job files, the product name, and an optional
 * setting for each print or finishing option. It has no logic of its own.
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
 * Only jobFiles has a default, an empty list, so it can be left out of a constructor call. Every
 * nullable option field has no default and must still be passed, even if only as null. The custom
 * and customOperatorOnly fields share the CustomDTO type but are stored separately.
 */
data class SubmitOrderRequest(
    val userId: Long?,
    val title: String,
    val chargeAccount: AccountDTO,
    val additionalInstructions: String?,
    val deliveryOptionName: String,
    val deliveryOptionDescription: String,
    val deliveryOptionDetailsLabel: String?,
    val deliveryOptionDetails: String?,
    val jobFiles : List<JobFileDTO> = emptyList(),
    val physicalCopySupplied: Boolean,
    val productName: String,
    val due: Instant?,
    val copies: CopiesDTO?,
    val color: ColorDTO?,
    val printOnBothSides: PrintOnBothSidesDTO?,
    val paperStock: PaperStockDTO?,
    val collating: SimpleOptionDTO?,
    val frontCover: FrontCoverDTO?,
    val backCover: SimpleOptionDTO?,
    val binding: BindingDTO?,
    val cutting: SimpleOptionDTO?,
    val holePunching: SimpleOptionDTO?,
    val folding: SimpleOptionDTO?,
    val packaging: PackagingDTO?,
    val laminating: SimpleOptionDTO?,
    val proofRequired: SimpleOptionDTO?,
    val material: MaterialDTO?,
    val custom: CustomDTO?,
    val customOperatorOnly: CustomDTO?
)
