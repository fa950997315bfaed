package com.brarorex.barista.domain.product

const val DEFAULT_IMAGE_NAME = "product-default.svg"
/**
 * An explicit OrderAttachments wins; otherwise physical documents default to disallowed when the
 * flag is null.
 */
private fun orderAttachments(orderAttachments: OrderAttachments?, allowPhysicalDocument: Boolean?) =
    orderAttachments ?: OrderAttachments(
        allowPhysicalDocument = allowPhysicalDocument ?: false,
    )
