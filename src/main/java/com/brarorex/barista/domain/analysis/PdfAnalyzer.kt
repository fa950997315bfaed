/*
 * Runs an external page-counting executable on a PDF and turns its JSON output into a
 * PageAnalysis. The locator supplies the executable path. Stdout and stderr are captured in temp
 * files, and the process gets at most ten minutes. Both files are read and deleted before the
 * outcome is judged. A timeout or any non-zero exit code gives an ERROR analysis. Exit code 0
 * parses the total and color page counts and derives the grayscale count from them.
 */
package com.brarorex.barista.domain.analysis

import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.ObjectReader
import com.fasterxml.jackson.module.kotlin.registerKotlinModule
import com.brarorex.barista.domain.jobfile.PageAnalysis
import mu.KotlinLogging
import org.springframework.stereotype.Component
import java.io.File
import java.util.concurrent.TimeUnit

@Component
internal class PdfAnalyzer(
    private val locator: PdfAnalyzerLocator,
) {
    private val log = KotlinLogging.logger {}

    /**
     * Built once and reused for every call; the Kotlin module lets Jackson fill Result through its
     * constructor.
     */
    private val resultReader: ObjectReader =
        ObjectMapper().registerKotlinModule().readerFor(Result::class.java)

    operator fun invoke(file: File): PageAnalysis {
        val builder = ProcessBuilder(locator(), file.absolutePath)
        log.debug { "`${file.name}`: running PDF analysis." }
        // Both streams go to files, so neither pipe fills and blocks the process, and the timeout
        // below counts from the start.
        val stdoutFile = File.createTempFile("pdf-analysis", ".out")
        val stderrFile = File.createTempFile("pdf-analysis", ".err")
        val process = builder.redirectOutput(stdoutFile).redirectError(stderrFile).start()
        // waitFor returns false on timeout instead of throwing, and the process is left as it is.
        val finished = process.waitFor(10, TimeUnit.MINUTES)
        // Read and deleted before the timeout check, so the temp files are removed on every path
        // through this method.
        val stderr = stderrFile.readText().also { stderrFile.delete() }
        val stdout = stdoutFile.readText().also { stdoutFile.delete() }
        if (!finished) {
            log.warn { "`${file.name}`: PDF analysis timeout exceeded." }
            return PageAnalysis(PageAnalysis.Status.ERROR)
        }
        // exitValue is only reached once the process has finished, since it throws while the
        // process is still running.
        return when (val code = process.exitValue()) {
            0 -> {
                val result = resultReader.readValue<Result>(stdout) // PDF Analyser returns JSON when successful
                log.debug { "`${file.name}`: PDF analysis complete. Result: $result" }
                // Grayscale is derived, not reported: totalPages 12 and colorPages 3 give
                // colorPages 3 and grayscalePages 9.
                PageAnalysis(
                    PageAnalysis.Status.SUCCESS,
                    colorPages = result.colorPages,
                    grayscalePages = result.totalPages - result.colorPages
                )
            }
            else -> {
                log.debug { "`${file.name}`: PDF analysis failed. Code: $code, error message: $stderr" }
                PageAnalysis(PageAnalysis.Status.ERROR)
            }
        }
    }

    internal data class Result(
        val totalPages: Int,
        val colorPages: Int,
    )
}
