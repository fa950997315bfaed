/*
 * Creates an order in a room from a submit request and saves it in one transaction, then sends a
 * notification. The invoke operator checks permissions, confirms the product and room exist, and
 * enforces the sandbox cap. It then resolves the owner, default status and job files, builds the
 * Order, tries a cost estimate, saves, and hands the order and a base URL to the notification
 * service. Any exception thrown before the save stops the order from being stored, while a failed
 * estimate is only logged.
 */
package com.brarorex.barista.domain.order

import com.brarorex.barista.domain.cost.EstimateCostService
import com.brarorex.barista.domain.jobfile.JobFileRepository
import com.brarorex.barista.domain.orderstatus.OrderStatusRepository
import com.brarorex.barista.domain.product.ImportedProductRepository
import com.brarorex.barista.domain.product.ProductNotFoundException
import com.brarorex.barista.domain.room.RoomNotFoundException
import com.brarorex.barista.domain.room.RoomRepository
import com.brarorex.barista.domain.user.UserNotFoundException
import com.brarorex.barista.domain.user.UserService
import com.brarorex.barista.domain.user.UserServiceException
import com.brarorex.barista.security.BaristaPrincipal
import com.brarorex.barista.security.BaristaRoles
import com.brarorex.barista.web.orders.requests.SubmitOrderRequest
import mu.KotlinLogging
import org.springframework.hateoas.mvc.BasicLinkBuilder
import org.springframework.stereotype.Service
import org.springframework.transaction.annotation.Transactional

// Unpublished (sandbox) rooms may hold at most this many orders.
private const val MAX_SANDBOX_ORDERS = 5L

@Service
class SubmitOrderService(
        private val orderRepository: OrderRepository,
        private val roomRepository: RoomRepository,
        private val jobFileRepository: JobFileRepository,
        private val userService: UserService,
        private val orderStatusRepository: OrderStatusRepository,
        private val productRepository: ImportedProductRepository,
        private val orderSubmitNotificationService: OrderSubmittedNotificationService,
        private val estimateCostService: EstimateCostService
) {
    private val log = KotlinLogging.logger {}

    class UnauthorizedOperation : RuntimeException()

    @Transactional
    @Throws(InvalidOrderException::class, UserServiceException::class, UserNotFoundException::class,
            ProductNotFoundException::class, RoomNotFoundException::class, SandboxOrdersLimitReachedException::class)
    operator fun invoke(roomId: Long, request: SubmitOrderRequest, principal: BaristaPrincipal): Order {
        /**
         * Non-operators may submit only for themselves without operator-only settings. Setting
         * userId or customOperatorOnly in the request raises UnauthorizedOperation.
         */
        if (principal.isNotInRole(BaristaRoles.OPERATOR)) {
            if (request.userId != null ||
                    request.customOperatorOnly != null) {
                log.warn { "$principal is not authorized to submit $request." }
                throw UnauthorizedOperation()
            }
        }

        /**
         * The result is discarded. This only checks that the product name exists for this room.
         */
        productRepository.findOne(roomId, request.productName) ?: throw ProductNotFoundException(request.productName)
        val room = roomRepository.findRoom(roomId) ?: throw RoomNotFoundException("Room not found with id = $roomId")

        /**
         * Example: an unpublished room already holding 5 orders gives 5 >= 5, so the sixth order
         * is rejected. Published rooms have no cap.
         */
        if (!room.published && orderRepository.countByRoom(room) >= MAX_SANDBOX_ORDERS) {
            throw SandboxOrdersLimitReachedException()
        }

        /**
         * With no userId in the request, the caller becomes the owner.
         */
        val ownerExternalId = request.userId ?: principal.externalId
        val owner = userService.find(ownerExternalId)

        val status = orderStatusRepository.findDefault(roomId)

        val jobFiles = jobFileRepository.findAllById(request.jobFiles.map { it.id })
        val order = Order(request, room, owner, status, jobFiles)

        /**
         * Estimation is best effort. Any exception is logged and the order is still saved, with
         * costEstimate not assigned here.
         */
        try {
            order.costEstimate = estimateCostService(order)
        } catch (e: Exception) {
            log.warn { "Cost estimation failed. Details: ${e.message ?: e.toString()}" }
        }

        orderRepository.save(order)

        /**
         * Derived from the current request mapping, so this needs an active web request.
         */
        val baseUrl = BasicLinkBuilder.linkToCurrentMapping().toString()
        /**
         * Runs after the save but still inside the transaction.
         */
        orderSubmitNotificationService.process(order, baseUrl)
        return order
    }
}
