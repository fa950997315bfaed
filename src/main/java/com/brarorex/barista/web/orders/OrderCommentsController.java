/*
 * Handles reading and adding comments on an order. GET lists them through CommentsService, and two
 * POST endpoints submit internal comments (operator only) and external comments through
 * CommentSubmitService. Each handler turns the domain exceptions it catches into HTTP statuses: an
 * unknown order becomes 404, an invalid comment becomes 400 with a GrumpyResponse body, and an
 * authorization failure becomes 403. Created comments come back with 201, a Location header and a
 * CommentResource body.
 */
package com.brarorex.barista.web.orders;

import com.brarorex.barista.domain.comment.Comment;
import com.brarorex.barista.domain.comment.CommentSubmitService;
import com.brarorex.barista.domain.comment.CommentsService;
import com.brarorex.barista.domain.comment.InvalidCommentException;
import com.brarorex.barista.domain.order.OrderNotFoundException;
import com.brarorex.barista.security.UnauthorizedException;
import com.brarorex.barista.web.GrumpyResponse;
import com.brarorex.barista.web.GrumpyResponseKt;
import com.brarorex.barista.web.comments.CommentResource;
import com.brarorex.barista.web.comments.CommentResourceAssembler;
import com.brarorex.barista.web.comments.CommentSubmitRequest;

import java.net.URI;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.Resources;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import static org.springframework.hateoas.mvc.ControllerLinkBuilder.linkTo;
import static org.springframework.hateoas.mvc.ControllerLinkBuilder.methodOn;
import static org.springframework.http.MediaType.APPLICATION_JSON_VALUE;

@RestController
@RequestMapping(path = "/api/orders/{id}/comments", produces = APPLICATION_JSON_VALUE)
public class OrderCommentsController {

    private static final Logger log = LoggerFactory.getLogger(OrderCommentsController.class);

    private final CommentSubmitService commentSubmitService;
    private final CommentsService commentsService;

    @Autowired
    public OrderCommentsController(CommentSubmitService commentSubmitService, CommentsService commentsService) {
        this.commentSubmitService = commentSubmitService;
        this.commentsService = commentsService;
    }

    @GetMapping
    public ResponseEntity comments(@PathVariable long id) {
        try {
            final List<Comment> comments = commentsService.findComments(id);
            // The assembler is built with the order id so that each comment's self link points
            // under this order's comments path.
            return ResponseEntity.ok(new Resources<>(new CommentResourceAssembler(id).toResources(comments)));
        } catch (UnauthorizedException e) {
            log.debug("User is not authorized to get comments for order [id={}].", id);
            // Unlike the external POST, this 403 carries no body.
            return ResponseEntity.status(HttpStatus.FORBIDDEN).build();
        } catch (OrderNotFoundException e) {
            log.info("No order found for [id={}].", id);
            return ResponseEntity.notFound().build();
        }
    }

    @PostMapping("/internal")
    @PreAuthorize("hasRole('OPERATOR')")
    public ResponseEntity submitInternalComment(@PathVariable long id, @RequestBody CommentSubmitRequest request) {
        try {
            final Comment comment = commentSubmitService.submitInternal(request, id);
            // methodOn records the call on a proxy instead of running the handler, so linkTo can
            // resolve the mapped path /api/orders/{id}/comments/internal, and slash(comment) then
            // appends the comment's id. For order 7 and comment 12 the Location is
            // /api/orders/7/comments/internal/12, which differs from the self link the assembler
            // builds.
            URI location = linkTo(methodOn(OrderCommentsController.class).submitInternalComment(id, request)).slash(comment).toUri();
            log.info("{} processed successfully. Created {}.", request, comment);
            // The body is built directly rather than through CommentResourceAssembler, so it
            // carries no links.
            return ResponseEntity.created(location).body(new CommentResource(comment));
        } catch (InvalidCommentException e) {
            log.warn("Cannot process {}.", request, e);
            GrumpyResponse response = GrumpyResponseKt.grumpyResponse(e);
            return ResponseEntity.badRequest().body(response);
        } catch (OrderNotFoundException e) {
            log.info("No order found for [id={}].", id);
            return ResponseEntity.notFound().build();
        }
    }

    @PostMapping("/external")
    public ResponseEntity submitExternalComment(@PathVariable long id, @RequestBody CommentSubmitRequest request) {
        try {
            final Comment comment = commentSubmitService.submitExternal(request, id);
            URI location = linkTo(methodOn(OrderCommentsController.class).submitExternalComment(id, request)).slash(comment).toUri();
            log.info("{} processed successfully. Created {}.", request, comment);
            return ResponseEntity.created(location).body(new CommentResource(comment));
        } catch (InvalidCommentException e) {
            log.warn("Cannot process {}.", request, e);
            GrumpyResponse response = GrumpyResponseKt.grumpyResponse(e);
            return ResponseEntity.badRequest().body(response);
        } catch (OrderNotFoundException e) {
            log.info("No order found for [id={}].", id);
            return ResponseEntity.notFound().build();
        } catch (UnauthorizedException e) {
            log.debug("User is not authorized to submit external comment {}.", request);
            GrumpyResponse response = GrumpyResponseKt.grumpyResponse(e);
            return ResponseEntity.status(HttpStatus.FORBIDDEN).body(response);
        }
    }

}
