/*
 * Checks that PdfAnalyzer still reads the page counter's JSON answer when a large amount of output
 * comes before it. A temporary shell script plays the counter, and an overridden locator names
 * that script.
 */
package com.brarorex.barista.domain.analysis

import com.brarorex.barista.domain.jobfile.PageAnalysis
import org.assertj.core.api.Assertions.assertThat
import org.junit.Test
import org.springframework.core.env.StandardEnvironment
import java.io.File

/** How [PdfAnalyzer] reads the page counter it runs. */
class PdfAnalyzerTest {

    /**
     * The timeout turns a hang while reading the counter's output into a failure after 60 s.
     */
    @Test(timeout = 60_000)
    fun `reads the counter's answer after much other output`() {
        val counter = File.createTempFile("pagecounter", ".sh").apply {
            // About 200 000 spaces come first, then the answer: 3 pages with 1 in colour should
            // give 2 grayscale pages.
            writeText("#!/bin/sh\nhead -c 200000 /dev/zero | tr '\\0' ' '\necho '{\"totalPages\": 3, \"colorPages\": 1}'\n")
            setExecutable(true)
            deleteOnExit()
        }
        val locator = object : PdfAnalyzerLocator(StandardEnvironment()) {
            override fun invoke() = counter.path
        }

        val analysis = PdfAnalyzer(locator)(counter)

        assertThat(analysis.status).isEqualTo(PageAnalysis.Status.SUCCESS)
        assertThat(analysis.grayscalePages).isEqualTo(2)
    }
}
