/*
 * Embeddable pair of color and grayscale page counts, saved in page_metadata_ columns and
 * defaulting to zero.
 */
package com.brarorex.barista.domain.jobfile

import javax.persistence.Column
import javax.persistence.Embeddable

@Embeddable
data class PageMetadata(

    @Column(name = "page_metadata_color_pages")
    val colorPages: Int = 0,

    @Column(name = "page_metadata_grayscale_pages")
    val grayscalePages: Int = 0
)
