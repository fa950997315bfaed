/*
 * Accepts a multipart upload under the field name file, passes it with the authenticated principal
 * to UploadJobFileService, and turns the created JobFile into a JSON resource via
 * JobFileResourceAssembler. Success answers 201 with a Location header taken from the resource's
 * self link. Three input rejections from the service map to 400 with a reason body, and the
 * processing error maps to an empty 500.
 */
package com.brarorex.barista.web.jobfiles

import com.brarorex.barista.domain.jobfile.FILE_NAME_MAX_LENGTH
import com.brarorex.barista.domain.jobfile.UploadJobFileService
import com.brarorex.barista.security.BaristaPrincipal
import com.brarorex.barista.web.GrumpyReason
import com.brarorex.barista.web.grumpyResponse
import com.brarorex.barista.web.jobfiles.resources.JobFileResourceAssembler
import java.net.URI
import mu.KotlinLogging
import org.springframework.http.HttpStatus
import org.springframework.http.MediaType
import org.springframework.http.ResponseEntity
import org.springframework.security.core.annotation.AuthenticationPrincipal
import org.springframework.web.bind.annotation.PostMapping
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RequestParam
import org.springframework.web.bind.annotation.RestController
import org.springframework.web.multipart.MultipartFile

@RestController
@RequestMapping(
    value = ["/api/jobFiles"],
    produces = [MediaType.APPLICATION_JSON_VALUE]
)
internal class UploadJobFileController(
    private val service: UploadJobFileService,
    private val assembler: JobFileResourceAssembler
) {

    private val log = KotlinLogging.logger { }

    /**
     * Exceptions other than the four caught below are not handled here and propagate to Spring's
     * own error handling.
     */
    @PostMapping
    operator fun invoke(
        @RequestParam(value = "file") file: MultipartFile,
        @AuthenticationPrincipal principal: BaristaPrincipal
    ): ResponseEntity<Any> = try {
        log.info { "Processing uploaded job file `${file.originalFilename}`." }
        val jobFile = service(file, principal)
        log.info { "Job file upload processed successfully. Created $jobFile." }
        val jobFileResource = assembler.toResource(jobFile)
        // The self link is added by the assembler's createResource as this controller's base path
        // plus the entity id, so a JobFile with id 42 yields Location /api/jobFiles/42, matching
        // the resource in the body.
        ResponseEntity.created(URI(jobFileResource.getLink("self").href))
            .body(jobFileResource)
    } catch (e: UploadJobFileService.JobFileIsEmpty) {
        log.info { "Cannot process job file upload. Uploaded file is empty." }
        // Each rejected-input case answers 400 with its own GrumpyReason body, so clients can tell
        // the cases apart.
        ResponseEntity.badRequest().body(grumpyResponse(GrumpyReason.FILE_UPLOAD_EMPTY))
    } catch (e: UploadJobFileService.FilenameTooLong) {
        log.info { "Cannot process job file upload. File name must not be longer than $FILE_NAME_MAX_LENGTH." }
        ResponseEntity.badRequest().body(grumpyResponse(GrumpyReason.FILE_UPLOAD_NAME_TOO_LONG))
    } catch (e: UploadJobFileService.FileTypeBlacklisted) {
        log.info { "Cannot process job file upload. File type ${file.originalFilename} has been blacklisted." }
        ResponseEntity.badRequest().body(grumpyResponse(GrumpyReason.FILE_UPLOAD_TYPE_BLACKLISTED))
    } catch (e: UploadJobFileService.JobFileProcessingError) {
        // Only this failure is logged at error level with the stack trace, and its 500 response
        // carries no body.
        log.error(e) { "Cannot process job file upload. Details: ${e.message ?: "n/a"}" }
        ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).build()
    }
}
