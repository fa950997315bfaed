/*
 * Creates comments on orders as the current user. Both submit methods first load the order,
 * throwing OrderNotFoundException if it does not exist, and take the author from the security
 * context's user id. submitInternal stores an internal comment with no further check.
 * submitExternal requires the caller to be an operator or the order's owner, saves the comment,
 * and registers an after-commit hook that notifies the customer when an operator wrote it.
 */
package com.brarorex.barista.domain.comment;

import com.brarorex.barista.domain.order.Order;
import com.brarorex.barista.domain.order.OrderNotFoundException;
import com.brarorex.barista.domain.order.OrderRepository;
import com.brarorex.barista.domain.user.User;
import com.brarorex.barista.domain.user.UserRepository;
import com.brarorex.barista.security.BaristaRoles;
import com.brarorex.barista.security.BaristaSecurityContext;
import com.brarorex.barista.security.UnauthorizedException;
import com.brarorex.barista.web.comments.CommentSubmitRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.mvc.BasicLinkBuilder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionSynchronizationAdapter;
import org.springframework.transaction.support.TransactionSynchronizationManager;

@Service
public class CommentSubmitService {

    private final CommentRepository commentRepository;
    private final UserRepository userRepository;
    private final OrderRepository orderRepository;
    private final BaristaSecurityContext securityContext;
    private final CommentNotificationService commentNotificationService;

    @Autowired
    CommentSubmitService(CommentRepository commentRepository,
                         UserRepository userRepository,
                         OrderRepository orderRepository,
                         BaristaSecurityContext securityContext,
                         CommentNotificationService commentNotificationService) {
        this.commentRepository = commentRepository;
        this.userRepository = userRepository;
        this.orderRepository = orderRepository;
        this.securityContext = securityContext;
        this.commentNotificationService = commentNotificationService;
    }

    @Transactional
    public Comment submitInternal(CommentSubmitRequest request, long orderId) throws InvalidCommentException,
            OrderNotFoundException {
        Order order = orderRepository.findById(orderId).orElseThrow(OrderNotFoundException::new);
        // A user id with no matching user gives null, and the comment is then stored without an
        // author.
        User user = userRepository.findById(securityContext.userId()).orElse(null);
        return commentRepository.save(Comment.internalComment(request, user, order));
    }

    @Transactional
    public Comment submitExternal(CommentSubmitRequest request, long orderId) throws InvalidCommentException, OrderNotFoundException, UnauthorizedException {
        Order order = orderRepository.findById(orderId).orElseThrow(OrderNotFoundException::new);
        User user = userRepository.findById(securityContext.userId()).orElse(null);
        // Operators may comment on any order; other users only on orders whose owner id equals
        // their own.
        if (!securityContext.user().isInRole(BaristaRoles.OPERATOR) &&
                !order.getUser().getId().equals(user.getId())) {
            throw new UnauthorizedException();
        }

        Comment comment = Comment.externalComment(request, user, order);
        commentRepository.save(comment);
        // Registering the hook needs active transaction synchronization, which @Transactional
        // provides. The hook fires only after a successful commit, so a rolled-back comment sends
        // no notification.
        TransactionSynchronizationManager.registerSynchronization(afterExternalCommentCommit(comment));
        // The comment is returned before any notification; the notification happens only when the
        // surrounding transaction commits.
        return comment;
    }

    // Notifies the customer only once the operator's comment has been committed.
    private TransactionSynchronizationAdapter afterExternalCommentCommit(final Comment comment) {
        return new TransactionSynchronizationAdapter() {
            @Override
            public void afterCommit() {
                // The role is checked again when the hook runs, so a customer commenting on their
                // own order triggers no notification.
                if (securityContext.user().isInRole(BaristaRoles.OPERATOR)) {
                    commentNotificationService
                            .customerReceivedOperatorComment(comment, BasicLinkBuilder.linkToCurrentMapping().toString());
                }
            }
        };
    }
}
