/*
 * Gives beans the current request's principal and its id from the Spring security context; a
 * BaristaPrincipal must already be authenticated, or the cast or the null authentication throws.
 */
package com.brarorex.barista.security;

import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;

@Component
public class BaristaSecurityContext {

    public BaristaPrincipal user() {
        return (BaristaPrincipal) SecurityContextHolder.getContext().getAuthentication().getPrincipal();
    }

    public long userId() {
        return user().getId();
    }

}
