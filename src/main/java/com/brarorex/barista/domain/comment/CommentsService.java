/*
 * Lists an order's comments, newest first, for the current user in a read-only transaction.
 * Operators see every comment, internal and external. Other users see only external comments, and
 * only on orders they own; otherwise they get UnauthorizedException.
 */
package com.brarorex.barista.domain.comment;

import com.brarorex.barista.domain.order.Order;
import com.brarorex.barista.domain.order.OrderNotFoundException;
import com.brarorex.barista.domain.order.OrderRepository;
import com.brarorex.barista.security.BaristaRoles;
import com.brarorex.barista.security.BaristaSecurityContext;
import com.brarorex.barista.security.UnauthorizedException;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class CommentsService {

    private final CommentRepository commentRepository;
    private final OrderRepository orderRepository;
    private final BaristaSecurityContext securityContext;

    @Autowired
    CommentsService(CommentRepository commentRepository, OrderRepository orderRepository, BaristaSecurityContext securityContext) {
        this.commentRepository = commentRepository;
        this.orderRepository = orderRepository;
        this.securityContext = securityContext;
    }

    @Transactional(readOnly = true)
    public List<Comment> findComments(long orderId) throws UnauthorizedException, OrderNotFoundException {
        // Order existence is checked before authorization, so an unknown id gives
        // OrderNotFoundException even to a user who does not own the order.
        Order order = orderRepository.findById(orderId).orElseThrow(OrderNotFoundException::new);
        if (!securityContext.user().isInRole(BaristaRoles.OPERATOR)) {
            // Ownership is decided with equals on the owner's boxed Long id, not by reference.
            if (!order.getUser().getId().equals(securityContext.userId())) {
                throw new UnauthorizedException();
            }
            // Non-operators get internal=false, so internal comments are filtered out in the query
            // itself.
            return commentRepository.findByOrderIdAndInternalOrderBySubmittedDesc(orderId, false);
        } else {
            return commentRepository.findByOrderIdOrderBySubmittedDesc(orderId);
        }
    }
}
