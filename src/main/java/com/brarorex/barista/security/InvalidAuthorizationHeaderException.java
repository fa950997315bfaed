/*
 * Checked parse error for the authorization header, with its message built by String.format.
 */
package com.brarorex.barista.security;

class InvalidAuthorizationHeaderException extends Exception {
    InvalidAuthorizationHeaderException(String format, Object... args) {
        super(String.format(format, args));
    }
}
