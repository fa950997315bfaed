package com.brarorex.barista.domain.user

import com.brarorex.barista.domain.room.Room
import java.util.Optional
import org.springframework.data.jpa.repository.JpaRepository
import org.springframework.data.jpa.repository.Query
import org.springframework.data.repository.query.Param

interface UserRepository : JpaRepository<User, Long> {

    fun findByExternalId(externalId: Long): Optional<User>

    /**
     * Counts the distinct users who own at least one order in the room.
     */
    @Query("select count(distinct o.user) from Order o where o.room = :room")
    fun countHavingOrders(@Param("room") room: Room): Long
}
