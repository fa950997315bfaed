/*
 * Applies a caller's changes to an existing order inside one transaction. The order row is locked
 * first; then ownership and operator-only rules are checked, job files are attached and detached,
 * the cost estimate is refreshed and the order is saved. Removed files are deleted from the file
 * store only after commit, through a transaction synchronization, so a rollback leaves them in
 * place. Domain failures map to the nested exception types, while a failed cost estimate is only
 * logged and does not stop the save.
 */
package com.brarorex.barista.domain.order

import com.brarorex.barista.domain.cost.EstimateCostService
import com.brarorex.barista.domain.jobfile.JobFileRepository
import com.brarorex.barista.domain.jobfile.JobFileStore
import com.brarorex.barista.domain.user.UserRepository
import com.brarorex.barista.security.BaristaPrincipal
import com.brarorex.barista.security.BaristaRoles
import com.brarorex.barista.web.cost.EstimateCostRequest
import com.brarorex.barista.web.orders.requests.ModifyOrderRequest
import mu.KotlinLogging
import org.springframework.stereotype.Service
import org.springframework.transaction.annotation.Transactional
import org.springframework.transaction.support.TransactionSynchronizationAdapter
import org.springframework.transaction.support.TransactionSynchronizationManager

@Service
class ModifyOrderService(
    private val repository: OrderRepository,
    private val userRepository: UserRepository,
    private val jobFileRepository: JobFileRepository,
    private val jobFileStore: JobFileStore,
    private val estimateCostService: EstimateCostService
) {
    private val log = KotlinLogging.logger { }

    class UnauthorizedOperation : RuntimeException()
    class OrderNotFound : RuntimeException()
    class InvalidRequest : RuntimeException()

    @Transactional
    operator fun invoke(id: Long, request: ModifyOrderRequest, principal: BaristaPrincipal): Order {
        /**
         * The pessimistic write lock holds the row until the transaction ends, so concurrent
         * modifications of the same order run one after another.
         */
        val order = repository.findOneForUpdate(id) ?: throw OrderNotFound()

        /**
         * Operators may modify any order; anyone else must own it, and an order whose user has no
         * id is refused.
         */
        if (!principal.isInRole(BaristaRoles.OPERATOR) && (order.user.id == null || order.user.id != principal.id)) {
            throw UnauthorizedOperation()
        }

        /**
         * invokedBy is null when the principal has no stored user, and modify receives it as is.
         */
        val invokedBy = userRepository.findById(principal.id).orElse(null)

        /**
         * A non-operator who sends any non-null operator-only value is rejected, even if the value
         * matches what the order already holds.
         */
        if (principal.isNotInRole(BaristaRoles.OPERATOR) && request.customOperatorOnly != null) {
            throw UnauthorizedOperation()
        }

        /**
         * Requested ids that belong to another order, or to no order, are dropped silently. Only
         * this order's own files are deleted from the store, once the modification is committed.
         */
        val filesToRemove = jobFileRepository.findAllById(request.jobFilesRemoved)
            .filter { repository.findOneWithJobFile(it)?.id == order.id }
        TransactionSynchronizationManager.registerSynchronization(object : TransactionSynchronizationAdapter() {
            override fun afterCommit() = filesToRemove.forEach { jobFileStore.delete(it) }
        })

        /**
         * findAllById skips ids that match no stored file, so unknown added ids never reach
         * modify.
         */
        val filesToAdd = jobFileRepository.findAllById(request.jobFilesAdded.map { it.id })
        try {
            order.modify(request, filesToAdd, invokedBy)
        } catch (e: InvalidOrderException) {
            throw InvalidRequest()
        }

        /**
         * On failure the assignment is skipped, so the order keeps its previous estimate and is
         * still saved.
         */
        try {
            order.costEstimate = estimateCostService.invoke(
                EstimateCostRequest(order)
            )
        } catch (e: Exception) {
            log.warn { "Cost estimation failed. Details: ${e.message ?: e.toString()}" }
        }

        return repository.save(order)
    }
}
