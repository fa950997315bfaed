package com.brarorex.barista.security;

import org.springframework.security.authentication.AbstractAuthenticationToken;

/**
 * Authentication by the print server's Custom authorization header. Before authentication the
 * principal is the user id from the header; afterwards it is the user's BaristaPrincipal.
 */
public class PapercutAuthenticationToken extends AbstractAuthenticationToken {

    private final Object principal;

    public PapercutAuthenticationToken(long userId) {
        super(null);
        this.principal = userId;
        setAuthenticated(false);
    }

    public PapercutAuthenticationToken(BaristaPrincipal principal) {
        super(principal.getAuthorities());
        this.principal = principal;
        setAuthenticated(true);
    }

    @Override
    public Object getCredentials() {
        return "";
    }

    @Override
    public Object getPrincipal() {
        return principal;
    }
}
