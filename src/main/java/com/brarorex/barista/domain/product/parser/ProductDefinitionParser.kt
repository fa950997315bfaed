/*
 * Reads a Product from a JSON file with Jackson, then replaces its description with HTML rendered
 * from a Markdown file next to it with the same base name. parse drives both steps. An IOException
 * from reading the product becomes a ProductParsingException. Every failure in the description
 * step becomes a ProductDescriptionMissingException, a subclass, which passes out of parse's catch
 * unchanged because it is not an IOException.
 */
package com.brarorex.barista.domain.product.parser

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.MapperFeature
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.brarorex.barista.domain.product.Product
import com.brarorex.barista.domain.product.importer.MarkdownConverter
import java.io.File
import java.io.IOException
import java.nio.charset.StandardCharsets
import java.nio.file.Files
import java.nio.file.Paths

class ProductDefinitionParser {

    /**
     * Enum values match regardless of case, and JSON keys with no matching Product property are
     * ignored instead of failing the read.
     */
    private val mapper = jacksonObjectMapper()
            .enable(MapperFeature.ACCEPT_CASE_INSENSITIVE_ENUMS)
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)

    private val markdownConverter = MarkdownConverter()

    fun parse(file: File): Product {
        return try {
            val product = mapper.readerFor(Product::class.java).readValue<Product>(file)
            // copy keeps every parsed field and overrides only description, so any description
            // given in the JSON is discarded.
            product.copy(description = parseProductDescriptionFileFor(file))
        } catch (e: IOException) {
            // Uses the cause's message when there is a cause, else the exception's own message;
            // either may be null.
            throw ProductParsingException(if (e.cause == null) e.message else e.cause?.message)
        }
    }

    private fun parseProductDescriptionFileFor(productFile: File): String {
        try {
            // For products/latte.json this resolves to products/latte.md.
            val descriptionFilePath = Paths.get(productFile.parent, "${productFile.nameWithoutExtension}.md")
            if (!Files.exists(descriptionFilePath)) {
                throw ProductDescriptionMissingException("Missing product description file: $descriptionFilePath")
            }
            val descriptionFileContent = Files.readAllBytes(descriptionFilePath)
            val markdown = String(descriptionFileContent, StandardCharsets.UTF_8)
            if (markdown.isBlank()) throw ProductDescriptionMissingException("Product description must not be empty.")
            return markdownConverter.toHtml(markdown)
        } catch (e: Exception) {
            // Also catches the ProductDescriptionMissingException thrown above and rewraps it with
            // the same message, so any description failure reaches the caller as this one type.
            throw ProductDescriptionMissingException(e.message)
        }
    }

}
