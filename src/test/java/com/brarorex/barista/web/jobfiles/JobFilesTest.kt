/*
 * Checks job file upload, page analysis, download and deletion through the server, run with cost
 * estimation on, "exe" blacklisted and a 1KB upload limit. Files go in through RoomTest's upload,
 * and the stored bytes are checked through JobFileRepository and JobFileStore. Page counts depend
 * on the page counter that linkPageCounter links once before the class runs. A file can only be
 * downloaded once an order holds it, so orderHolding writes a Poster product and submits an order
 * that names the file.
 */
package com.brarorex.barista.web.jobfiles

import com.brarorex.barista.RoomTest
import com.brarorex.barista.configuration.settings.ApplicationSettings
import com.brarorex.barista.domain.jobfile.JobFileRepository
import com.brarorex.barista.domain.jobfile.JobFileStore
import com.fasterxml.jackson.databind.JsonNode
import org.assertj.core.api.Assertions.assertThat
import org.junit.BeforeClass
import org.junit.Test
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.core.io.ClassPathResource
import org.springframework.http.HttpHeaders
import org.springframework.http.HttpMethod
import org.springframework.http.HttpStatus
import org.springframework.http.ResponseEntity
import org.springframework.test.context.TestPropertySource
import java.nio.file.Files
import java.nio.file.LinkOption
import java.nio.file.Paths

/**
 * 1KB is the 1024 bytes that the settings test reads back; a 1025-byte upload exceeds it.
 */
@TestPropertySource(properties = ["feature-toggles.cost-estimation=true", "file-type-blacklist=exe", "file-upload-max-size=1KB"])
class JobFilesTest : RoomTest() {

    @Autowired
    private lateinit var jobFiles: JobFileRepository

    @Autowired
    private lateinit var store: JobFileStore

    @Autowired
    private lateinit var settings: ApplicationSettings

    /** Three pages: one red, one black, one grey. */
    private val pdf = ClassPathResource("jobfiles/colour-and-grey.pdf").inputStream.readBytes()

    companion object {
        /** Links the page counter's stand-in where the program runs it, as the README does. */
        @BeforeClass
        @JvmStatic
        fun linkPageCounter() {
            // The path is relative to the working directory the tests run in.
            val counter = Paths.get("bin/pdfanalyzer/pagecounter-linux")
            // With NOFOLLOW_LINKS an existing link counts as present even if its target is
            // missing, so createSymbolicLink never meets a file that already exists.
            if (!Files.exists(counter, LinkOption.NOFOLLOW_LINKS)) {
                Files.createDirectories(counter.parent)
                // A relative link target resolves from the link's own folder, so two ".." steps
                // climb out of bin/pdfanalyzer.
                Files.createSymbolicLink(counter, Paths.get("../../stubs/pagecounter-linux"))
            }
        }
    }

    @Test
    fun `stores an uploaded PDF and counts its colour and grayscale pages`() {
        val response = upload("student", "poster.pdf", pdf)

        assertThat(response.statusCode).isEqualTo(HttpStatus.CREATED)
        val file = response.body!!
        assertThat(file["name"].asText()).isEqualTo("poster.pdf")
        assertThat(file["pageAnalysis"]["status"].asText()).isEqualTo("SUCCESS")
        // One colour page and two grey pages, matching the three pages of the PDF resource.
        assertThat(file["pageAnalysis"]["colorPages"].asInt()).isEqualTo(1)
        assertThat(file["pageAnalysis"]["grayscalePages"].asInt()).isEqualTo(2)
        val stored = store.find(jobFiles.findById(file["id"].asLong()).get())
        // Comparing canonical paths proves the file lies inside the configured store location once
        // links and ".." are resolved.
        assertThat(stored.canonicalPath).startsWith(settings.jobFileStoreLocation.file.canonicalPath)
        assertThat(stored.readBytes()).isEqualTo(pdf)
    }

    @Test
    fun `refuses an empty file, a name over 255 characters and a blacklisted type`() {
        // Asserts the 400 status before reading the reason, so each refusal below is checked for
        // both.
        fun reason(response: ResponseEntity<JsonNode>): String {
            assertThat(response.statusCode).isEqualTo(HttpStatus.BAD_REQUEST)
            return response.body!!["reason"].asText()
        }

        assertThat(reason(upload("student", "empty.txt", ByteArray(0)))).isEqualTo("FILE_UPLOAD_EMPTY")
        // 252 characters plus ".txt" make 256, one over the limit; the accepted upload below has
        // 251 plus 4, exactly 255.
        assertThat(reason(upload("student", "n".repeat(252) + ".txt", "x".toByteArray()))).isEqualTo("FILE_UPLOAD_NAME_TOO_LONG")
        // The upper-case "EXE" is refused even though the blacklist holds "exe".
        assertThat(reason(upload("student", "SETUP.EXE", "x".toByteArray()))).isEqualTo("FILE_UPLOAD_TYPE_BLACKLISTED")
        assertThat(upload("student", "n".repeat(251) + ".txt", "x".toByteArray()).statusCode).isEqualTo(HttpStatus.CREATED)
    }

    @Test
    fun `keeps a file the counter cannot read or does not take, without page counts`() {
        // A ".pdf" name with bytes that are not a PDF is kept with analysis status ERROR; PDF
        // bytes under a ".txt" name get NOT_SUPPORTED.
        val broken = upload("student", "broken.pdf", "not a PDF".toByteArray())
        val text = upload("student", "notes.txt", pdf)

        assertThat(broken.statusCode).isEqualTo(HttpStatus.CREATED)
        assertThat(broken.body!!["pageAnalysis"]["status"].asText()).isEqualTo("ERROR")
        assertThat(text.body!!["pageAnalysis"]["status"].asText()).isEqualTo("NOT_SUPPORTED")
    }

    @Test
    fun `refuses a file over file-upload-max-size with 413`() {
        // 1025 bytes is one over the 1024-byte limit, which gives 413 and a message instead of the
        // 400 used for other refusals.
        val response = upload("student", "big.txt", ByteArray(1025) { 'x'.toByte() })

        assertThat(response.statusCode).isEqualTo(HttpStatus.PAYLOAD_TOO_LARGE)
        assertThat(response.body!!["message"].asText()).isEqualTo("The file you have chosen is larger than the maximum size.")
    }

    @Test
    fun `shows the upload limit, currency, profiles, blacklist and feature toggles`() {
        val shown = signedIn("student").getForEntity("/api/settings", JsonNode::class.java).body!!

        assertThat(shown["fileUploadMaxSize"].asLong()).isEqualTo(1024)
        assertThat(shown["currency"].asText()).isEqualTo("$")
        // The tests run with only the "dev" profile active.
        assertThat(shown["activeProfiles"].map { it.asText() }).containsExactly("dev")
        assertThat(shown["fileTypeBlacklist"].map { it.asText() }).containsExactly("exe")
        assertThat(shown["featureToggles"]["costEstimation"].asBoolean()).isTrue()
    }

    @Test
    fun `lets the order's owner and operators download a file of an order, as the order's file`() {
        val fileId = upload("student", "poster.pdf", pdf).body!!["id"].asLong()
        val orderId = orderHolding(fileId)

        // Downloads go through /files rather than the /api path, and need an order that holds the
        // file.
        val download = signedIn("student").getForEntity("/files/$fileId", ByteArray::class.java)

        assertThat(download.statusCode).isEqualTo(HttpStatus.OK)
        assertThat(download.body).isEqualTo(pdf)
        assertThat(download.headers.getFirst(HttpHeaders.CONTENT_DISPOSITION))
            .isEqualTo("attachment;filename=\"%04d-poster.pdf\"".format(orderId))
        assertThat(signedIn("operator").getForEntity("/files/$fileId", ByteArray::class.java).statusCode).isEqualTo(HttpStatus.OK)
        // A signed-in user with no right to the file gets 404, not 403.
        assertThat(signedIn("howard").getForEntity("/files/$fileId", ByteArray::class.java).statusCode).isEqualTo(HttpStatus.NOT_FOUND)
    }

    @Test
    fun `finds no file that no order holds, not even for its uploader`() {
        val fileId = upload("student", "poster.pdf", pdf).body!!["id"].asLong()

        // Without an order holding the file, even its uploader gets 404.
        assertThat(signedIn("student").getForEntity("/files/$fileId", ByteArray::class.java).statusCode).isEqualTo(HttpStatus.NOT_FOUND)
    }

    @Test
    fun `lets only the uploader delete a file`() {
        val fileId = upload("student", "poster.pdf", pdf).body!!["id"].asLong()
        // The stored file is found before deletion so that its removal from disk can be checked
        // afterwards.
        val stored = store.find(jobFiles.findById(fileId).get())

        assertThat(delete("howard", fileId)).isEqualTo(HttpStatus.FORBIDDEN)
        // Operators may download files but may not delete them.
        assertThat(delete("operator", fileId)).isEqualTo(HttpStatus.FORBIDDEN)
        assertThat(stored).exists()
        assertThat(delete("student", fileId)).isEqualTo(HttpStatus.OK)
        // Deletion removes both the repository row and the stored file.
        assertThat(jobFiles.findById(fileId)).isEmpty
        assertThat(stored).doesNotExist()
    }

    private fun delete(user: String, id: Long) =
        signedIn(user).exchange("/api/jobFiles/$id", HttpMethod.DELETE, null, String::class.java).statusCode

    /** Puts a product into the test's room and submits a student's order holding the file. */
    private fun orderHolding(fileId: Long): Long {
        write("products/poster.json", """{"name": "Poster"}""")
        write("products/poster.md", "A poster.")
        // The new product files take effect only after the products are reloaded.
        reload("products")
        return submitOrder("Poster", mapOf("jobFiles" to listOf(mapOf("id" to fileId))))
    }
}
