/*
 * Attachment options for an order: uploads on, physical copies off by default.
 */
package com.brarorex.barista.domain.product

data class OrderAttachments(
    val fileUploadEnabled: Boolean = true,
    val physicalCopyEnabled: Boolean = false
)
