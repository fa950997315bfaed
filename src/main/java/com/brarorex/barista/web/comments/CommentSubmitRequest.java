/*
 * Holds the text of a submitted comment, read from a JSON body whose "text" property Jackson
 * passes to the constructor; toString shows it through Guava's MoreObjects helper.
 */
package com.brarorex.barista.web.comments;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

public class CommentSubmitRequest {

    private final String text;

    @JsonCreator
    public CommentSubmitRequest(@JsonProperty("text") String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("text", text)
                .toString();
    }
}
