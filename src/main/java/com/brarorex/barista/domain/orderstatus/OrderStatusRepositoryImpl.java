/*
 * Resolves the default status of a room, which is the non-deleted New status with the lowest
 * position, through a JPQL query on the injected EntityManager.
 */
package com.brarorex.barista.domain.orderstatus;

import java.util.List;

import javax.persistence.EntityManager;

import org.springframework.beans.factory.annotation.Autowired;

public class OrderStatusRepositoryImpl implements OrderStatusRepositoryCustom {

    @Autowired
    private EntityManager entityManager;

    @Override
    public OrderStatus findDefault(Long roomId) {
        // The enum constant is written with its fully qualified name because JPQL needs that form
        // for enum literals.
        String jpql = "" +
                "select s from OrderStatus s " +
                "where " +
                "  s.type = com.brarorex.barista.domain.orderstatus.OrderStatusType.New and " +
                "  s.deleted = false and " +
                "  s.room.id=:roomId " +
                "order by s.position asc";

        // setMaxResults(1) takes only the first row after sorting, so of two New statuses at
        // positions 3 and 1, the one at 1 is returned.
        List<OrderStatus> orderStatuses = entityManager.createQuery(jpql, OrderStatus.class)
                .setParameter("roomId", roomId)
                .setMaxResults(1)
                .getResultList();
        // A room with no active New status gets null instead of an exception.
        return orderStatuses.isEmpty() ? null : orderStatuses.get(0);
    }

}
