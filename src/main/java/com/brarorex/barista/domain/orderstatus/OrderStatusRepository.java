/*
 * Spring Data repository for OrderStatus entities that combines the JPQL queries declared here
 * with findDefault from OrderStatusRepositoryCustom.
 */
package com.brarorex.barista.domain.orderstatus;

import com.brarorex.barista.domain.room.Room;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface OrderStatusRepository extends JpaRepository<OrderStatus, Long>, OrderStatusRepositoryCustom {

    /**
     * Returns every status of the room, deleted ones included, sorted by position in ascending
     * order.
     */
    @Query("select s from OrderStatus s where s.room.id = :roomId order by s.position asc")
    public List<OrderStatus> findByRoom(@Param("roomId") Long roomId);

    /**
     * Uses the same ordering but keeps only statuses whose deleted flag equals the argument, so
     * false gives the active list.
     */
    @Query("select s from OrderStatus s where s.room.id = :roomId and s.deleted = :deleted order by s.position asc")
    public List<OrderStatus> findByRoom(@Param("roomId") Long roomId, @Param("deleted") boolean deleted);

    /**
     * Counts the active statuses of one type in a room, matching on the Room entity rather than
     * its id.
     */
    @Query("select count(s) from OrderStatus s where s.room = :room and s.type = :type and s.deleted = false")
    public long countNonDeleted(@Param("room") Room room, @Param("type") OrderStatusType type);

}
