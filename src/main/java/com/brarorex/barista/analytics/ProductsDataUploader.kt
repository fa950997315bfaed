/*
 * Collects the imported products of every room as upload records tagged with the organization id
 * and posts them in one batch to the analytics endpoint; nothing is sent when the batch is empty.
 */
package com.brarorex.barista.analytics

import com.brarorex.barista.domain.product.ImportedProductRepository
import com.brarorex.barista.domain.room.RoomRepository
import mu.KotlinLogging
import org.springframework.boot.web.client.RestTemplateBuilder
import org.springframework.http.HttpStatus
import org.springframework.stereotype.Service
import org.springframework.web.client.RestTemplate
import java.time.Duration

private const val URL = "https://analytics.example/products-data"

@Service
class ProductsDataUploader(
    restTemplateBuilder: RestTemplateBuilder,
    private val roomRepository: RoomRepository,
    private val productRepository: ImportedProductRepository
) {
    private val log = KotlinLogging.logger { }

    /**
     * Paths such as "/" resolve against URL, and a response slower than one minute fails the read.
     */
    private val restTemplate = restTemplateBuilder
        .rootUri(URL)
        .setReadTimeout(Duration.ofMinutes(1))
        .build()

    fun upload(organizationId: String) {
        // A null lookup adds nothing, so rooms with 3 and null products yield a batch of 3.
        val products = roomRepository.findRooms().flatMap { room ->
            productRepository.find(room.id)
                ?.map { product ->
                    productData(
                        organizationId = organizationId,
                        room = room,
                        product = product
                    )
                }
                ?: emptyList()
        }

        if (products.isEmpty()) {
            log.info("No products available for uploading.")
            return
        }

        val response = restTemplate.postForEntity("/", products, String::class.java)
        // Any status but 200 that reaches here, even 201, only logs a warning, and nothing is
        // retried.
        if (response.statusCode != HttpStatus.OK) {
            log.warn("Unable to upload products data. Response status code: " + response.statusCode)
        }
    }
}
