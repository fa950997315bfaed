/*
 * JPA entity for a text comment that a user leaves on an order, flagged as internal or external.
 * Outside JPA, instances are built through internalComment and externalComment, which trim the
 * text and require it to be non-empty. The protected no-arg constructor is there for JPA. The
 * submission time is stamped at construction. The email notification status stays null until
 * updateEmailNotificationStatus sets it.
 */
package com.brarorex.barista.domain.comment;

import com.google.common.base.MoreObjects;
import com.brarorex.barista.domain.BaristaEntity;
import com.brarorex.barista.domain.emailnotification.EmailNotificationStatus;
import com.brarorex.barista.domain.order.Order;
import com.brarorex.barista.domain.user.User;
import com.brarorex.barista.web.comments.CommentSubmitRequest;

import java.time.Instant;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;

import org.springframework.util.StringUtils;

@Entity
public class Comment extends BaristaEntity {

    @Lob
    private String text;

    /**
     * Initialised whenever an object is constructed, including by JPA. For a loaded entity, the
     * stored value then overwrites this default.
     */
    private Instant submitted = Instant.now();

    private boolean internal;

    @Enumerated(EnumType.STRING)
    private EmailNotificationStatus emailNotificationStatus;

    @ManyToOne
    private User user;

    @ManyToOne
    private Order order;

    protected Comment() {}

    private Comment(CommentSubmitRequest request, User user, Order order, boolean internal) throws InvalidCommentException {
        this();
        // The text is trimmed before validation, so whitespace-only input such as "   " becomes
        // empty and is rejected, and a null text is rejected too.
        this.text = validateText(StringUtils.trimWhitespace(request.getText()));
        this.user = user;
        this.order = order;
        this.internal = internal;
    }

    static Comment internalComment(CommentSubmitRequest request, User user, Order order) throws InvalidCommentException {
        return new Comment(request, user, order, true);
    }

    static Comment externalComment(CommentSubmitRequest request, User user, Order order) throws InvalidCommentException {
        return new Comment(request, user, order, false);
    }

    public String getText() {
        return text;
    }

    public Instant getSubmitted() {
        return submitted;
    }

    public boolean isInternal() {
        return internal;
    }

    public EmailNotificationStatus getEmailNotificationStatus() {
        return emailNotificationStatus;
    }

    public User getUser() {
        return user;
    }

    public Order getOrder() {
        return order;
    }

    /**
     * Changes only this in-memory instance; CommentRepository.updateEmailNotificationStatus writes
     * the status directly by id.
     */
    public void updateEmailNotificationStatus(EmailNotificationStatus emailNotificationStatus) {
        this.emailNotificationStatus = emailNotificationStatus;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("text", text)
                .add("submitted", submitted)
                .add("internal", internal)
                .add("emailNotificationStatus", emailNotificationStatus)
                .add("user", user)
                .add("order", order.getId())
                .toString();
    }

    private String validateText(String text) throws InvalidCommentException {
        // hasLength fails on both null and "", so either case gives an InvalidCommentException
        // with the message "text is required".
        if (!StringUtils.hasLength(text)) {
            throw new InvalidCommentException("text is required");
        } else {
            return text;
        }
    }
}
