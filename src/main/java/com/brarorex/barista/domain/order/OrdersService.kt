/*
 * Looks up a room's orders through the single specification that OrderSpecifications.matches
 * builds. The three overloads differ in how the status is given and in whether results are paged
 * or sorted. Only the first takes a status id and a date range; the other two take a status object
 * and pass no date range.
 */
package com.brarorex.barista.domain.order

import com.brarorex.barista.domain.orderstatus.OrderStatus
import com.brarorex.barista.domain.orderstatus.OrderStatusNotFoundException
import com.brarorex.barista.domain.orderstatus.OrderStatusRepository
import org.springframework.data.domain.Page
import org.springframework.data.domain.Pageable
import org.springframework.data.domain.Sort
import org.springframework.stereotype.Service

/**
 * Finds a room's orders matching the filters of [OrderSpecifications.matches].
 */
@Service
class OrdersService(
        private val orderRepository: OrderRepository,
        private val orderStatusRepository: OrderStatusRepository
) {

    @Throws(OrderStatusNotFoundException::class)
    fun process(roomId: Long, keyword: String?, statusId: Long?, productName: String?,
                dateRange: OrderDateRangeFilter?, pageable: Pageable): Page<Order> {
        // A null id means no status filter, and an unknown id fails before any order query runs.
        val status = statusId?.let {
            orderStatusRepository.findById(it).orElseThrow { OrderStatusNotFoundException("order status not found with id = $it") }
        }
        return orderRepository.findAll(OrderSpecifications.matches(roomId, keyword, status, productName, dateRange), pageable)
    }

    /**
     * Returns every match in one sorted list, with no page limit.
     */
    fun process(roomId: Long, keyword: String?, status: OrderStatus?, productName: String?, sort: Sort): List<Order> =
        orderRepository.findAll(OrderSpecifications.matches(roomId, keyword, status, productName, null), sort)

    fun process(roomId: Long, keyword: String?, status: OrderStatus?, productName: String?, pageable: Pageable): Page<Order> =
        orderRepository.findAll(OrderSpecifications.matches(roomId, keyword, status, productName, null), pageable)
}
