/*
 * Checked exception signalling that a requested shared account could not be found.
 */
package com.brarorex.barista.integration;

public class SharedAccountNotFoundException extends Exception {
}
