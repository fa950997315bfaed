/*
 * Serves one room's product import log to operators, answering 404 when the importer has no log
 * for that room.
 */
package com.brarorex.barista.web.products

import com.brarorex.barista.domain.product.importer.ProductsImporter

import org.springframework.http.ResponseEntity
import org.springframework.security.access.prepost.PreAuthorize
import org.springframework.web.bind.annotation.GetMapping
import org.springframework.web.bind.annotation.PathVariable
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RestController

@RestController
@RequestMapping(path = ["/api/rooms/{roomId}/productsLog"], produces = ["application/json"])
class ProductLogsController(
    private val productsImporter: ProductsImporter
) {

    /**
     * A null from importLog is the only path to 404; any non-null log is returned as the 200 body.
     */
    @GetMapping
    @PreAuthorize("hasRole('OPERATOR')")
    fun productsLog(@PathVariable roomId: Long): ResponseEntity<Any> =
        productsImporter.importLog(roomId)
            ?.let { ResponseEntity.ok(it) }
            ?: ResponseEntity.notFound().build()
}
