/*
 * Checks an uploaded multipart file, stores its bytes, wraps the returned metadata in a JobFile
 * tied to the uploading user, adds a page analysis when cost estimation is on, and persists it.
 * Three checks run first, in order: empty file, name length, then blacklisted extension. Each
 * throws its own exception before anything is stored. Any failure after the checks, including one
 * from the analysis or from saving, is rethrown wrapped in JobFileProcessingError.
 */
package com.brarorex.barista.domain.jobfile

import com.brarorex.barista.configuration.FeatureToggles
import com.brarorex.barista.configuration.settings.ApplicationSettings
import com.brarorex.barista.domain.analysis.PdfAnalyzer
import com.brarorex.barista.domain.user.UserRepository
import com.brarorex.barista.security.BaristaPrincipal
import org.apache.commons.io.FilenameUtils
import org.springframework.stereotype.Service
import org.springframework.web.multipart.MultipartFile

@Service
internal class UploadJobFileService(
    private val jobFileStore: JobFileStore,
    private val jobFileRepository: JobFileRepository,
    private val userRepository: UserRepository,
    private val applicationSettings: ApplicationSettings,
    private val featureToggles: FeatureToggles,
    private val pdfAnalyzer: PdfAnalyzer
) {

    operator fun invoke(file: MultipartFile, principal: BaristaPrincipal): JobFile {

        if (file.isEmpty) throw JobFileIsEmpty()
        // A name of up to 255 characters passes. A null original name throws a
        // NullPointerException here, outside the try block, so it is not wrapped.
        if (file.originalFilename!!.length > FILE_NAME_MAX_LENGTH) throw FilenameTooLong()

        val fileType = FilenameUtils.getExtension(file.originalFilename)
        // The extension is compared ignoring case, so "EXE" matches a blacklist entry "exe".
        if (applicationSettings.fileTypeBlacklist.any { it.equals(fileType, true) }) throw FileTypeBlacklisted()

        return try {

            // An unknown user gives a null uploader, which the JobFile constructor refuses.
            val uploadedBy = userRepository.findById(principal.id).orElse(null)
            val metadata = jobFileStore.save(file.originalFilename!!, file.inputStream)
            val jobFile = JobFile(metadata, uploadedBy)
            if (featureToggles.costEstimation)
                jobFile.pageAnalysis = runDocumentAnalysis(jobFile)
            jobFileRepository.save(jobFile)

        } catch (e: Exception) {
            throw JobFileProcessingError(e)
        }
    }

    /**
     * Only names ending in ".pdf", in any case, go to the PDF analyzer along with the stored
     * content. Any other name gets NOT_SUPPORTED with both counts at zero.
     */
    fun runDocumentAnalysis(jobFile: JobFile) = when {

        jobFile.name.endsWith(".pdf", true) -> pdfAnalyzer(
            jobFileStore.find(
                jobFile
            )
        )

        else -> PageAnalysis(PageAnalysis.Status.NOT_SUPPORTED)
    }

    class JobFileIsEmpty : RuntimeException()

    class JobFileProcessingError(e: Throwable) : RuntimeException(e.message, e)

    class FilenameTooLong : RuntimeException()

    class FileTypeBlacklisted : RuntimeException()
}

const val FILE_NAME_MAX_LENGTH = 255
