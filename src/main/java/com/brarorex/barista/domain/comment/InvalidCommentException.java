/*
 * Checked exception for rejected comment input, with a message naming the problem.
 */
package com.brarorex.barista.domain.comment;

public class InvalidCommentException extends Exception {

    InvalidCommentException(String message) {
        super(message);
    }
}
