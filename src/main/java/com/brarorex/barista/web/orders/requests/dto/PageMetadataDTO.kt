/*
 * Holds color and grayscale page counts as two plain integers.
 */
package com.brarorex.barista.web.orders.requests.dto

data class PageMetadataDTO(val colorPages: Int, val grayscalePages: Int)
