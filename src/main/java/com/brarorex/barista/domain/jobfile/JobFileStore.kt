/*
 * Keeps job file bytes on disk under a root folder taken from application settings. save writes a
 * stream to a new file in a date-based subfolder and returns its relative key. find, exists and
 * delete resolve that key, held as JobFile.storeId, against the same root, and clean empties the
 * whole root. IO failures in save become JobFileStoreException, and find throws it for missing or
 * directory paths. delete lets IOException through, while clean only logs it.
 */
package com.brarorex.barista.domain.jobfile

import com.google.common.io.Files
import com.brarorex.barista.configuration.settings.ApplicationSettings
import com.brarorex.barista.utils.DirUtils
import mu.KLogger
import mu.KotlinLogging
import org.springframework.stereotype.Component
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.nio.file.Path
import java.nio.file.Paths
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.UUID

@Component
class JobFileStore(
    settings: ApplicationSettings
) {

    private val log: KLogger = KotlinLogging.logger {}
    /**
     * The slashes make each day a nested year, month and day folder.
     */
    private val dateFormat: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy/MM/dd")
    private val location: Path

    init {
        location = settings.jobFileStoreLocation.file.toPath()
        log.info { "Creating job file store in: '$location'." }
    }

    @Throws(JobFileStoreException::class)
    fun save(fileName: String, fileContent: InputStream): JobFileMetadata {

        val storeFileSubDir = LocalDate.now().format(dateFormat)
        // A random UUID as the stored name keeps files apart even when uploads share a name on the
        // same day.
        val storeFileName = UUID.randomUUID().toString()

        val storeFile = File("$location/$storeFileSubDir", storeFileName)

        return try {
            // Creates the date folders on a day's first save; the input stream is read to its end
            // but not closed here.
            Files.createParentDirs(storeFile)
            Files.asByteSink(storeFile).writeFrom(fileContent)
            // The key joins subfolder and name with a forward slash, and the size is measured from
            // the written file.
            JobFileMetadata(storeFileSubDir + '/' + storeFileName, fileName, storeFile.length())
        } catch (e: IOException) {
            throw JobFileStoreException("Unable to create '${storeFile.absolutePath}'.", e)
        }
    }

    /**
     * Removes the job file from the store
     */
    @Suppress("BlockingMethodInNonBlockingContext")
    @Throws(IOException::class)
    fun delete(jobFile: JobFile) {
        // A missing key or one naming a directory is skipped silently, so a second delete of the
        // same file does nothing.
        if (exists(jobFile)) {
            java.nio.file.Files.delete(Paths.get(location.toString(), jobFile.storeId))
        }
    }

    /**
     * Check if actual file exists in job file store
     *
     * @return true if a file for `jobFile` exists in the job file store *and* the file is corresponds to a file (vs a directory)
     */
    fun exists(jobFile: JobFile): Boolean {
        val filePath = Paths.get(location.toString(), jobFile.storeId)
        return java.nio.file.Files.exists(filePath) && !java.nio.file.Files.isDirectory(filePath)
    }

    @Suppress("BlockingMethodInNonBlockingContext")
    @Throws(JobFileStoreException::class)
    fun find(jobFile: JobFile): File {

        val filePath: Path = Paths.get(location.toString(), jobFile.storeId)

        // Missing paths and directories fail with separate messages that include the resolved
        // absolute path.
        if (!java.nio.file.Files.exists(filePath)) {
            throw JobFileStoreException("Cannot find ${filePath.toAbsolutePath()} file for `$jobFile`")
        }
        if (java.nio.file.Files.isDirectory(filePath)) {
            throw JobFileStoreException("`$jobFile` resolves to ${filePath.toAbsolutePath()}, which is not a file.")
        }

        return filePath.toFile()
    }

    /**
     * Removes all files from the job file store.
     */
    fun clean() {
        try {
            log.info { "Cleaning up job file store folder: '$location'." }
            DirUtils.cleanup(location)
            log.info { "Cleaning up job file store folder finished." }
        } catch (e: IOException) {
            log.warn(e) { "Unable to clean job file store folder." }
        }
    }
}
