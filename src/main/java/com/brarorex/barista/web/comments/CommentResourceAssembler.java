/*
 * Builds CommentResource objects for one order, giving each a self link based on
 * OrderCommentsController's mapping.
 */
package com.brarorex.barista.web.comments;

import com.brarorex.barista.domain.comment.Comment;
import com.brarorex.barista.web.orders.OrderCommentsController;

import org.springframework.hateoas.mvc.IdentifiableResourceAssemblerSupport;

public class CommentResourceAssembler extends IdentifiableResourceAssemblerSupport<Comment, CommentResource> {

    private final long orderId;

    public CommentResourceAssembler(final long orderId) {
        super(OrderCommentsController.class, CommentResource.class);
        this.orderId = orderId;
    }

    @Override
    protected CommentResource instantiateResource(final Comment entity) {
        return new CommentResource(entity);
    }

    @Override
    public CommentResource toResource(final Comment entity) {
        // createResource fills the {id} path variable with orderId and appends the comment id, so
        // order 7 and comment 12 give a self link ending in /api/orders/7/comments/12.
        return createResource(entity, orderId);
    }
}
