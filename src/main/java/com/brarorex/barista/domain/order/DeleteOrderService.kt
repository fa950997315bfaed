/*
 * Deletes an order by id within a transaction, allowed only while its status type is New. A
 * missing id throws OrderNotFound, and any other status type throws OrderCannotBeDeleted.
 */
package com.brarorex.barista.domain.order

import com.brarorex.barista.domain.comment.CommentRepository
import com.brarorex.barista.domain.orderstatus.OrderStatusType
import org.springframework.stereotype.Service
import org.springframework.transaction.annotation.Transactional

@Service
class DeleteOrderService(
    private val orderRepository: OrderRepository,
    private val commentRepository: CommentRepository
) {

    @Transactional
    operator fun invoke(id: Long) {
        val order = orderRepository.findById(id).orElseThrow { OrderNotFound() }
        if (order.status.type != OrderStatusType.New)
            throw OrderCannotBeDeleted()

        // Comments go first, in the same transaction, so none remain pointing at the deleted
        // order.
        commentRepository.deleteByOrderId(order.id)
        orderRepository.delete(order);
    }

    class OrderNotFound : RuntimeException()

    class OrderCannotBeDeleted :
        RuntimeException("Only orders with status type '${OrderStatusType.New}' can be deleted.")
}
