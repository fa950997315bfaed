/*
 * Refers to a file by Long id, with PageMetadataDTO optional and null when left out.
 */
package com.brarorex.barista.web.orders.requests.dto

data class JobFileDTO(val id: Long, val pageMetadata: PageMetadataDTO? = null)
