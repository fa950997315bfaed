/*
 * Turns a Comment entity into the JSON body returned by the comment endpoints, copying six values
 * at construction and inheriting a link list from ResourceSupport. The @Relation names mean a
 * single comment is embedded under "comment" and a collection under "comments" when HAL rendering
 * is used.
 */
package com.brarorex.barista.web.comments;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;
import com.brarorex.barista.domain.comment.Comment;
import com.brarorex.barista.domain.emailnotification.EmailNotificationStatus;
import com.brarorex.barista.domain.user.User;

import java.time.Instant;

import org.springframework.hateoas.ResourceSupport;
import org.springframework.hateoas.core.Relation;

@Relation(value = "comment", collectionRelation = "comments")
public class CommentResource extends ResourceSupport {

    @JsonProperty
    private final Long id;

    @JsonProperty
    private final String text;

    @JsonProperty
    private final Instant submitted;

    @JsonProperty
    private final boolean internal;

    @JsonProperty
    private final User author;

    @JsonProperty
    private final EmailNotificationStatus emailNotificationStatus;


    public CommentResource(final Comment entity) {
        this.id = entity.getId();
        this.text = entity.getText();
        this.submitted = entity.getSubmitted();
        this.internal = entity.isInternal();
        // The User object is embedded as it is, so its own serialization decides which author
        // details reach the client.
        this.author = entity.getUser();
        this.emailNotificationStatus = entity.getEmailNotificationStatus();
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                          .add("id", id)
                          .add("text", text)
                          .add("submitted", submitted)
                          .add("internal", internal)
                          .add("author", author)
                          .add("emailNotificationStatus", emailNotificationStatus)
                          .toString();
    }
}
