/*
 * Embeddable result of a page analysis: a status saved by enum name, plus color and grayscale page
 * counts that default to zero.
 */
package com.brarorex.barista.domain.jobfile

import javax.persistence.Column
import javax.persistence.Embeddable
import javax.persistence.EnumType
import javax.persistence.Enumerated

@Embeddable
data class PageAnalysis(

    @Enumerated(EnumType.STRING)
    @Column(name = "page_analysis_status")
    val status: Status,

    @Column(name = "page_analysis_color_pages")
    val colorPages: Int = 0,

    @Column(name = "page_analysis_grayscale_pages")
    val grayscalePages: Int = 0
) {
    /**
     * Saved by name, so renaming a constant stops existing rows from matching it.
     */
    enum class Status {

        NOT_SUPPORTED,
        ERROR,
        SUCCESS
    }
}
