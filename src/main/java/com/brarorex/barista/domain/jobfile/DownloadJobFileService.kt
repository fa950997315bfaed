/*
 * Turns a job file id into a downloadable file for the current user. The job file is loaded, then
 * the order that holds it. The caller must be an operator, or own that order by matching external
 * id. Only then is the stored file located and paired with a name built from the order and the job
 * file. A missing job file and a job file with no order both end in JobFileNotFound. A failed
 * store lookup is wrapped as ErrorReadingFileFromStore.
 */
package com.brarorex.barista.domain.jobfile

import com.brarorex.barista.domain.order.Order
import com.brarorex.barista.domain.order.OrderRepository
import com.brarorex.barista.security.BaristaPrincipal
import com.brarorex.barista.security.BaristaRoles
import com.brarorex.barista.security.BaristaSecurityContext
import org.springframework.stereotype.Service
import org.springframework.transaction.annotation.Transactional

@Service
class DownloadJobFileService(
    private val securityContext: BaristaSecurityContext,
    private val jobFileRepository: JobFileRepository,
    private val orderRepository: OrderRepository,
    private val jobFileStore: JobFileStore
) {

    class JobFileNotFound : RuntimeException()
    class UnauthorizedAccess : RuntimeException()
    class ErrorReadingFileFromStore(cause: JobFileStoreException) : RuntimeException(cause)

    @Transactional(readOnly = true)
    operator fun invoke(id: Long): DownloadableFile {
        val jobFile = jobFileRepository.findById(id)
            .orElseThrow { JobFileNotFound() }

        /**
         * takeIf gives null for a refused user, and the inner elvis turns that into
         * UnauthorizedAccess; the outer elvis is reached only when no order holds the file.
         */
        return orderRepository.findOneWithJobFile(jobFile)?.let { order ->
            securityContext.user().takeIf { it.isAuthorizedToDownloadFileFrom(order) }?.let {

                try {
                    DownloadableFile(jobFileStore.find(jobFile), DownloadableFilenameBuilder.build(order, jobFile))
                } catch (e: JobFileStoreException) {
                    throw ErrorReadingFileFromStore(e)
                }
            } ?: run { throw UnauthorizedAccess() }
        } ?: run { throw JobFileNotFound() }
    }
}

/**
 * A [JobFile] can be accessed by the [BaristaPrincipal] if
 *  - it is an [BaristaRoles.OPERATOR] or
 *  - it is the [User] that the order belongs to
 */
internal fun BaristaPrincipal.isAuthorizedToDownloadFileFrom(order: Order): Boolean =
    isInRole(BaristaRoles.OPERATOR) || order.user.externalId == this.externalId
