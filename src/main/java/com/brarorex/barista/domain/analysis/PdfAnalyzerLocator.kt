/*
 * Builds the path of the page-counting executable for the host OS. The OS is detected once, when
 * the component is created. An unrecognised OS logs a warning and becomes OTHER, which has no
 * executable, so every call then throws UnsupportedOS. Under the PROD profile the directory is
 * versioned from a .version file, otherwise it is a fixed relative bin directory.
 */
package com.brarorex.barista.domain.analysis

import com.brarorex.barista.configuration.SupportedProfiles
import mu.KotlinLogging
import org.apache.commons.lang3.SystemUtils
import org.springframework.core.env.Environment
import org.springframework.core.env.Profiles
import org.springframework.stereotype.Component
import java.io.File

@Component
internal class PdfAnalyzerLocator(
    private val environment: Environment,
) {
    private val log = KotlinLogging.logger {}

    internal enum class DetectedOS {
        WINDOWS,
        MAC,
        LINUX,
        OTHER
    }

    internal class UnsupportedOS : RuntimeException()

    private val detectedOS =
        when {
            SystemUtils.IS_OS_WINDOWS -> DetectedOS.WINDOWS
            SystemUtils.IS_OS_MAC -> DetectedOS.MAC
            SystemUtils.IS_OS_LINUX -> DetectedOS.LINUX
            else -> {
                log.warn {
                    "Unsupported OS detected: ${SystemUtils.OS_NAME}, ${SystemUtils.OS_ARCH}, ${SystemUtils.OS_VERSION}"
                }
                DetectedOS.OTHER
            }
        }

    private val nonProductionExecLocation = "bin/pdfanalyzer"

    /**
     * OTHER has no entry here, which is what makes invoke throw UnsupportedOS.
     */
    private val execs = mapOf(
        DetectedOS.WINDOWS to "pagecounter.exe",
        DetectedOS.MAC to "pagecounter-mac",
        DetectedOS.LINUX to "pagecounter-linux"
    )

    operator fun invoke(): String {
        val exec = execs[detectedOS] ?: throw UnsupportedOS()
        // Uses the trimmed first line of .version in the working directory, giving
        // app/v<line>/<exec>; an empty file makes readLines()[0] throw.
        val execLocation = if (environment.acceptsProfiles(Profiles.of(SupportedProfiles.PROD))) {
            "app/v${File(".version").readLines()[0].trim()}"
        } else nonProductionExecLocation
        return "$execLocation/$exec"
    }
}
