/*
 * Spring Data repository for orders that adds a locking lookup, a lookup by held job file and
 * per-room counts to the standard CRUD and specification queries.
 */
package com.brarorex.barista.domain.order

import com.brarorex.barista.domain.jobfile.JobFile
import com.brarorex.barista.domain.orderstatus.OrderStatusType
import com.brarorex.barista.domain.room.Room
import java.time.Instant
import javax.persistence.LockModeType
import org.springframework.data.jpa.repository.JpaRepository
import org.springframework.data.jpa.repository.JpaSpecificationExecutor
import org.springframework.data.jpa.repository.Lock
import org.springframework.data.jpa.repository.Query
import org.springframework.data.repository.query.Param

interface OrderRepository : JpaRepository<Order, Long>, JpaSpecificationExecutor<Order> {
    /**
     * PESSIMISTIC_WRITE issues a locking read, so this must run inside a transaction; the row
     * stays locked until that transaction ends.
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    @Query("select o from Order o where o.id = :id")
    fun findOneForUpdate(@Param("id")id: Long?): Order?

    fun findByUserIdAndRoomIdOrderByStatusUpdatedDesc(userId: Long, roomId: Long): List<Order>

    /**
     * Returns null when no order holds the file; if more than one order held it, Spring Data would
     * throw rather than pick one.
     */
    @Query("select o from Order o where :jobFile member of o.jobFiles")
    fun findOneWithJobFile(@Param("jobFile")jobFile: JobFile): Order?

    @Query("select count(o) from Order o where o.room = :room and o.status.type = :status")
    fun countByStatusType(@Param("room")room: Room, @Param("status")status: OrderStatusType): Long

    /**
     * The activity bound is strict, so an order whose lastActivity equals the given instant is not
     * counted.
     */
    @Query("select count(o) from Order o where o.room = :room and o.status.type = :status and o.lastActivity > :lastActivity")
    fun countByStatusTypeAndLastActivityAfter(
        @Param("room")room: Room,
        @Param("status")status: OrderStatusType,
        @Param("lastActivity")lastActivity: Instant): Long

    fun countByRoom(room: Room): Long
}
