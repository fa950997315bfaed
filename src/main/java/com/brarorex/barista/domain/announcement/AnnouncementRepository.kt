/*
 * Spring Data repository for announcements keyed by Long; findByRoomId returns every announcement
 * of one room, possibly empty.
 */
package com.brarorex.barista.domain.announcement

import org.springframework.data.jpa.repository.JpaRepository
import org.springframework.stereotype.Repository

@Repository
interface AnnouncementRepository : JpaRepository<Announcement, Long> {
    fun findByRoomId(roomId: Long): List<Announcement>
}
