/*
 * Finds the JSON product definition files to import. A room's files sit in a products subfolder,
 * inside a folder named by the room's short name under the rooms config location. Example products
 * come from their own folder. A missing folder is logged as a warning and gives an empty list
 * instead of failing.
 */
package com.brarorex.barista.domain.product.importer

import com.brarorex.barista.configuration.settings.ApplicationSettings
import com.brarorex.barista.domain.room.Room
import java.io.File
import java.io.FileFilter
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import org.springframework.stereotype.Component

@Component
class ProductFilesLocator(private val settings: ApplicationSettings) {

    private val log: Logger = LoggerFactory.getLogger(ProductFilesLocator::class.java)

    fun locate(room: Room): List<File> {
        val productsFolder = File(settings.roomsConfigLocation.file, "${room.shortName}/products")
        if (!productsFolder.exists()) {
            log.warn("Products folder '{}' for {} does not exist.", productsFolder.path, room)
            return emptyList()
        }
        return listProductFiles(productsFolder)
    }

    fun locateExamples(): List<File> {
        val examplesFolder = settings.productExamplesConfigLocation.file
        if (!examplesFolder.exists()) {
            log.warn("Product examples folder '{}' does not exist.", examplesFolder.path)
            return emptyList()
        }
        return listProductFiles(examplesFolder)
    }

    /**
     * Keeps only regular files whose extension is exactly json, in the order the file system lists
     * them, and does not search subfolders.
     */
    private fun listProductFiles(productsFolder: File) = productsFolder.listFiles(FileFilter { it.isFile && it.extension == "json" }).toList()

}
