/*
 * JPA queries for rooms; the id-based lookups skip soft-deleted rooms.
 */
package com.brarorex.barista.domain.room

import com.brarorex.barista.domain.emailnotificationsettings.EmailNotificationSettings

import org.springframework.data.jpa.repository.JpaRepository
import org.springframework.data.jpa.repository.Query
import org.springframework.data.repository.query.Param

interface RoomRepository : JpaRepository<Room, Long> {
    @Query("select r from Room r where r.deleted = false " +
            "order by r.id asc")
    /**
     * Lists all non-deleted rooms in ascending id order.
     */
    fun findRooms(): List<Room>

    @Query("select r from Room r where " +
            "r.deleted = false and r.published=:published " +
            "order by r.id asc")
    /**
     * Same as findRooms(), further filtered by the published flag; RoomPublishService counts its
     * size against the license.
     */
    fun findRooms(@Param("published") published: Boolean): List<Room>

    @Query("select r from Room r " +
            "where r.id = :id and r.deleted = false")
    /**
     * Returns null when the id is unknown or the room is soft-deleted.
     */
    fun findRoom(@Param("id") id: Long): Room?

    @Query("select r from Room r " +
            "where :settings member of r.emailNotificationSettings")
    /**
     * Finds the room whose emailNotificationSettings collection contains settings. The deleted
     * flag is not checked here.
     */
    fun findRoom(@Param("settings") settings: EmailNotificationSettings): Room
}
