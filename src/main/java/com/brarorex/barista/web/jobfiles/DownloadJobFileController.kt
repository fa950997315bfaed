/*
 * Streams a stored job file to the browser as an attachment under /files, outside the JSON API.
 * The service resolves the id to a file and a display name. The response then sets the length, a
 * generic binary type and an attachment disposition, and the body is read from disk by
 * FileSystemResource. Refused access is logged and answered with the same 404 as a missing file.
 * Store read errors redirect to the /404 page.
 */
package com.brarorex.barista.web.jobfiles

import com.brarorex.barista.domain.jobfile.DownloadJobFileService
import com.brarorex.barista.domain.jobfile.DownloadJobFileService.ErrorReadingFileFromStore
import com.brarorex.barista.domain.jobfile.DownloadJobFileService.JobFileNotFound
import com.brarorex.barista.domain.jobfile.DownloadJobFileService.UnauthorizedAccess
import mu.KotlinLogging
import org.springframework.core.io.FileSystemResource
import org.springframework.http.HttpHeaders
import org.springframework.http.HttpStatus
import org.springframework.http.MediaType
import org.springframework.http.ResponseEntity
import org.springframework.stereotype.Controller
import org.springframework.web.bind.annotation.GetMapping
import org.springframework.web.bind.annotation.PathVariable
import org.springframework.web.bind.annotation.RequestMapping

@Controller
@RequestMapping("/files")
internal class DownloadJobFileController(private val jobFileDownloadService: DownloadJobFileService) {
  private val log = KotlinLogging.logger {}

  @GetMapping("/{id}")
  operator fun invoke(@PathVariable id: Long) =
    try {
      val downloadableFile = jobFileDownloadService(id)

      val headers = HttpHeaders()
      // The length comes from the file on disk, so it matches the bytes that FileSystemResource
      // will send.
      headers.contentLength = downloadableFile.file.length()
      headers.set(HttpHeaders.CONTENT_TYPE, MediaType.APPLICATION_OCTET_STREAM_VALUE)
      // For example, the name report.pdf yields attachment;filename="report.pdf", which makes
      // browsers save the file under that name instead of showing it.
      headers.set(
        HttpHeaders.CONTENT_DISPOSITION,
        String.format("attachment;filename=\"%s\"", downloadableFile.name)
      )
      ResponseEntity
        .ok()
        .headers(headers)
        .body<Any>(FileSystemResource(downloadableFile.file))
    } catch (e: JobFileNotFound) {
      ResponseEntity.notFound().build<Any>()
    } catch (e: UnauthorizedAccess) {
      log.warn { "Unauthorized access to job file {id=$id}." }
      // Answering 404 instead of 403 keeps callers from learning that a file with this id exists.
      ResponseEntity.notFound().build<Any>()
    } catch (e: ErrorReadingFileFromStore) {
      log.warn(e) { "Cannot read job file from the store." }
      // A 302 with Location /404 sends a browser that followed a download link to the not-found
      // page, instead of leaving it with an error status.
      ResponseEntity
        .status(HttpStatus.FOUND)
        .header(HttpHeaders.LOCATION, "/404")
        .build<Any>()
    }
}
