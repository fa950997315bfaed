/*
 * JPA repository for JobFile; also fetches the lowest-id row, or null.
 */
package com.brarorex.barista.domain.jobfile

import org.springframework.data.jpa.repository.JpaRepository

interface JobFileRepository : JpaRepository<JobFile, Long> {
    fun findFirstByOrderByIdAsc(): JobFile?
}
