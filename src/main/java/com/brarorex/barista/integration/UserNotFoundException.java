/*
 * Checked exception signalling that a requested user could not be found.
 */
package com.brarorex.barista.integration;

public class UserNotFoundException extends Exception {
}
