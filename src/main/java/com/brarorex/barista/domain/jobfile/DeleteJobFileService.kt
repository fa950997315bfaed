/*
 * Deletes a job file by id, but only for the principal who uploaded it. The record is loaded
 * first, then the uploader check runs. If it passes, the stored bytes are removed and then the
 * database row, in one transaction. A principal is treated as the uploader only when the
 * uploader's id is non-null and equals the principal's id.
 */
package com.brarorex.barista.domain.jobfile

import com.brarorex.barista.security.BaristaPrincipal
import org.springframework.stereotype.Service
import org.springframework.transaction.annotation.Transactional

@Service
class DeleteJobFileService(
    private val jobFileStore: JobFileStore,
    private val jobFileRepository: JobFileRepository
) {
    class JobFileNotFound : RuntimeException()
    class UnauthorizedAccess : RuntimeException()

    @Transactional
    operator fun invoke(id: Long, principal: BaristaPrincipal) {

        val jobFile = jobFileRepository.findById(id)
            .orElseThrow { JobFileNotFound() }

        if (principal.isAuthorizedToDelete(jobFile)) {
            // If removing the stored file throws, the repository delete below is never reached, so
            // the row stays.
            jobFileStore.delete(jobFile)
            jobFileRepository.delete(jobFile)
        } else {
            throw UnauthorizedAccess()
        }
    }
}

/**
 * You can delete a [JobFile] if you uploaded it.
 */
internal fun BaristaPrincipal.isAuthorizedToDelete(jobFile: JobFile): Boolean =
    jobFile.uploadedBy.id.let { it != null && it == this.id }
