/*
 * Moves an order to the status named in the request, inside one transaction, and saves it. For
 * chosen transitions it then sends a status-updated notification carrying the link of the current
 * request mapping. The order and the target status must both exist, or OrderNotFoundException or
 * StatusNotFound is thrown before anything changes.
 */
package com.brarorex.barista.domain.order

import com.brarorex.barista.domain.orderstatus.OrderStatusRepository
import com.brarorex.barista.domain.orderstatus.OrderStatusType
import com.brarorex.barista.web.orders.requests.ChangeOrderStatusRequest
import org.springframework.hateoas.mvc.BasicLinkBuilder
import org.springframework.stereotype.Service
import org.springframework.transaction.annotation.Transactional

@Service
class ChangeOrderStatusService(
    private val repository: OrderRepository,
    private val orderStatusRepository: OrderStatusRepository,
    private val orderStatusUpdatedNotificationService: OrderStatusUpdatedNotificationService
) {

    @Transactional
    @Throws(OrderNotFoundException::class, InvalidOrderException::class, InapplicableStatusException::class)
    operator fun invoke(id: Long, request: ChangeOrderStatusRequest): Order {

        val order = repository.findById(id).orElseThrow { OrderNotFoundException() }
        val statusAfter = orderStatusRepository.findById(request.id).orElseThrow { StatusNotFound() }

        val statusBefore = order.status
        order.changeStatus(statusAfter)
        repository.save(order)

        val beforeType = statusBefore.type
        // Reads the type back from the order, so the check uses the status the order holds after
        // changeStatus.
        val afterType = order.status.type
        if (shouldSendNotification(beforeType, afterType))
            orderStatusUpdatedNotificationService.statusUpdated(
                order,
                BasicLinkBuilder.linkToCurrentMapping().toString()
            )
        return order
    }

    /**
     * Notifies on New to InProgress, and on a move into Completed from any other type. For
     * example, New to InProgress and InProgress to Completed notify, while Completed to Completed
     * and InProgress to InProgress do not.
     */
    private fun shouldSendNotification(before: OrderStatusType, after: OrderStatusType) =
        when (after) {
            OrderStatusType.InProgress -> before == OrderStatusType.New
            OrderStatusType.Completed -> before != OrderStatusType.Completed
            else -> false
        }

    class StatusNotFound : RuntimeException()
}
