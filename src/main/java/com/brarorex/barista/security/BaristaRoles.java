/*
 * Role names granted to principals; the providers prefix them with ROLE_.
 */
package com.brarorex.barista.security;

public interface BaristaRoles {
    String OPERATOR = "OPERATOR";
    String CUSTOMER = "CUSTOMER";
}
