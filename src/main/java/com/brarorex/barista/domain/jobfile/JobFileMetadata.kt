/*
 * Result of a store save: store key, original name, byte size.
 */
package com.brarorex.barista.domain.jobfile

data class JobFileMetadata(
    val storeId: String,
    val fileName: String,
    val size: Long
)
