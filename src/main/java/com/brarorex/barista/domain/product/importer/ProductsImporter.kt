/*
 * Imports a room's product definition files into memory and into the database, and keeps a report
 * for each room. Files are parsed first, with example files used when the room has none, and each
 * outcome becomes a log entry. Under a lock, the parsed set is stored in the imported-product
 * repository. Database rows are then created for new names and deleted for names that are gone,
 * and the report replaces the room's previous one.
 */
package com.brarorex.barista.domain.product.importer

import com.brarorex.barista.domain.product.ImportedProductRepository
import com.brarorex.barista.domain.product.Product
import com.brarorex.barista.domain.product.ProductRepository
import com.brarorex.barista.domain.product.RoomProducts
import com.brarorex.barista.domain.product.entities.Product as ProductEntity
import com.brarorex.barista.domain.product.parser.ProductDefinitionParser
import com.brarorex.barista.domain.product.parser.ProductParsingException
import com.brarorex.barista.domain.room.Room
import java.io.File
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import org.springframework.stereotype.Component

@Component
class ProductsImporter(
        private val productFilesLocator: ProductFilesLocator,
        private val importedProductRepository: ImportedProductRepository,
        private val productRepository: ProductRepository) {

    private val log: Logger = LoggerFactory.getLogger(ProductsImporter::class.java)

    private val productDefinitionParser = ProductDefinitionParser()

    /**
     * Holds the latest import report for each room id; each importFor call replaces that room's
     * entry, and rooms never imported have no entry.
     */
    private val importLog: MutableMap<Long, List<ProductImportLogEntry>> = mutableMapOf()

    fun importFor(room: Room) {
        val parsed = parseProductFilesFor(room)
        // Parsing runs outside the lock; only storing, database sync and the report update are
        // serialised, so two imports cannot interleave these writes.
        synchronized(this) {
            importedProductRepository.save(room.id, parsed.first)
            syncProductsInDatabase(room, parsed.first)
            importLog.put(room.id, parsed.second)
        }
    }

    fun importLog(roomId: Long): List<ProductImportLogEntry>? {
        return importLog[roomId]
    }

    /**
     * False both when no entry has an error and when the room has never been imported.
     */
    fun hasImportErrors(roomId: Long) = importLog(roomId)?.any { it.error != null } ?: false

    private fun parseProductFilesFor(room: Room): Pair<RoomProducts, List<ProductImportLogEntry>> {
        log.info("[{}] Importing product files.", room.shortName)
        var files = productFilesLocator.locate(room)
        // Examples are used only when the room yields no JSON files, including when its folder is
        // missing; every parsed product's example flag is set to this value.
        val importingExamples = files.isEmpty()
        if (importingExamples) {
            log.info("No product files found for {}. Importing example products instead.", room)
            files = productFilesLocator.locateExamples()
        }
        log.info("[{}] Importing products from the following files: {}", room.shortName, files.map { it.name })
        val products = RoomProducts()
        val validFiles: MutableList<File> = mutableListOf()
        val importLog: MutableList<ProductImportLogEntry> = mutableListOf()
        // Sorting by name without extension makes the processing order, and so which of two
        // same-named products is added first, independent of the file system's listing order.
        files.sortedBy { it.nameWithoutExtension }.forEach { file ->
            try {
                val product = productDefinitionParser.parse(file).copy(example = importingExamples)
                try {
                    products.add(product)
                    validFiles.add(file)
                    importLog.add(ProductImportLogEntry(product.name, file.name, product.productVisibility, product.example))
                } catch (e: DuplicatedProductException) {
                    val errorMsg = "Product defined in '${file.name}' has duplicated name '${product.name}'."
                    importLog.add(ProductImportLogEntry(file.name, errorMsg))
                }
            } catch (e: ProductParsingException) {
                // A file that fails to parse gets an error entry with the exception message; other
                // exception types are not caught and propagate out of importFor.
                importLog.add(ProductImportLogEntry(file.name, e.message))
            }
        }
        logImportResult(room, validFiles, products, importLog)
        return products to importLog
    }

    private fun logImportResult(room: Room, files: List<File>, products: RoomProducts, importLog: List<ProductImportLogEntry>) {
        if (log.isWarnEnabled) {
            val notImported = importLog.filter { it.error != null }
            if (notImported.isNotEmpty()) {
                log.warn("[{}] Products from the following files could not be imported:\n{}",
                        room.shortName,
                        notImported.joinToString(separator = "\n") {
                            "'${it.filename}' => ${it.error}"
                        })
            }
        }
        if (log.isInfoEnabled) {
            if (files.isNotEmpty()) {
                // Pairs valid files with listed products by position, since both are filled in the
                // same order.
                val imported = files.zip(products.list())
                        .joinToString(separator = "\n") {
                            "'${it.first.name}' => ${it.second}"
                        }
                log.info("[{}] The following files have been imported successfully: \n{}", room.shortName, imported)
            } else {
                log.info("[{}] No products have been imported.", room.shortName)
            }
        }
    }

    private fun syncProductsInDatabase(room: Room, roomProducts: RoomProducts) {
        addNewProducts(room, roomProducts)
        removeNonExistingProducts(room)
    }

    private fun addNewProducts(room: Room, roomProducts: RoomProducts) {
        roomProducts.list().forEach { roomProduct ->
            val product = productRepository.findByRoomIdAndName(room.id, roomProduct.name)
                    ?: productRepository.save(ProductEntity(room, name = roomProduct.name))
            // Copies the database id onto the parsed product, whether the row already existed or
            // was just saved.
            roomProduct.id = product.id
        }
    }

    private fun removeNonExistingProducts(room: Room) {
        // Deletes each of the room's database products whose name is missing from the
        // imported-product repository, for example one whose file was removed, so this must run
        // after the save in importFor.
        productRepository.findByRoomId(room.id).forEach { product ->
            val importedProduct = importedProductRepository.findOne(room.id, product.name)
            if (importedProduct == null) {
                productRepository.deleteById(product.id)
            }
        }
    }

}
