/*
 * Checked exception for a caller that lacks authorization; it carries no message.
 */
package com.brarorex.barista.security;

public class UnauthorizedException extends Exception {

}
