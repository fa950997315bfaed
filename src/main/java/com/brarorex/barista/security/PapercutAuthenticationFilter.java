/*
 * Servlet filter, run once per request, that signs in Papercut callers from an "Authorization:
 * Custom ..." header. It finds the header, parses the user id and key, and compares the key with
 * the configured secret. When no usable authentication exists or the user id differs from the
 * current one, it asks the Papercut provider for a token and stores it in the security context.
 * Requests without the header pass through, and a user switch on an /api/ request is answered with
 * 409.
 */
package com.brarorex.barista.security;

import com.brarorex.barista.configuration.SupportedProfiles;
import com.brarorex.barista.integration.PapercutSecretProvider;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Optional;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.env.Environment;
import org.springframework.core.env.Profiles;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.security.authentication.AnonymousAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.web.AuthenticationEntryPoint;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * Papercut Authorization header filter.
 * Validates & extracts authorisation information from Papercut's HTTP requests.
 */
public class PapercutAuthenticationFilter extends OncePerRequestFilter {

    private static final Logger log = LoggerFactory.getLogger(PapercutAuthenticationFilter.class);

    // Papercut's custom "Authorization: Custom ..." header.
    private static final String CUSTOM = "Custom ";

    private final Environment environment;

    private final PapercutSecretProvider secretProvider;

    private final PapercutAuthenticationProvider authenticationProvider;

    private final AuthenticationEntryPoint unauthorizedEntryPoint;

    public PapercutAuthenticationFilter(Environment environment,
                                        PapercutSecretProvider secretProvider,
                                        PapercutAuthenticationProvider authenticationProvider,
                                        AuthenticationEntryPoint unauthorizedEntryPoint) {
        this.environment = environment;
        this.secretProvider = secretProvider;
        this.authenticationProvider = authenticationProvider;
        this.unauthorizedEntryPoint = unauthorizedEntryPoint;
    }

    @Override
    protected void doFilterInternal(@NotNull HttpServletRequest request, @NotNull HttpServletResponse response,
                                    @NotNull FilterChain filterChain) throws ServletException, IOException {
        // Only the first Authorization header that starts with "Custom " is used; other schemes
        // are ignored.
        Optional<String> header = findCustomAuthorizationHeader(request);
        if (!header.isPresent()) {
            // Authorization is not present and not required during tests or in development.
            if (environment.acceptsProfiles(Profiles.of(SupportedProfiles.PROD))) {
                log.debug("Papercut authorization header is not present.");
                // Clear any existing authentication.
                SecurityContextHolder.clearContext();
            }
            filterChain.doFilter(request, response);
            return;
        }
        // Parse header. Remove the "Custom " prefix before parsing.
        PapercutAuthorizationHeader authorization;
        try {
            // findCustomAuthorizationHeader has already proved the seven-character prefix is
            // present, so substring cannot fail here.
            authorization = PapercutAuthorizationHeader.parse(header.get().substring(CUSTOM.length()));
        } catch (InvalidAuthorizationHeaderException e) {
            log.warn("Invalid Papercut authorization header. {}", e.getMessage());
            SecurityContextHolder.clearContext();
            // After a malformed header the chain is not continued and no status is set here.
            return;
        }
        // The key must equal the secret exactly, including case; a mismatch clears the context and
        // ends the request in the same way as a malformed header.
        if (!authorization.getKey().equals(secretProvider.getSecret())) {
            log.warn("Incorrect Papercut secret.");
            SecurityContextHolder.clearContext();
            return;
        }
        // Computed before authenticating, because the new token replaces the one this check reads.
        boolean isUserChanged = isUserChanged(authorization);
        // Re-authenticating only on a user change or a missing, anonymous or principal-less token
        // avoids a user service call on every request.
        if (isUserChanged || authenticationIsRequired()) {
            try {
                Authentication authentication = new PapercutAuthenticationToken(authorization.getUserId());
                Authentication authenticatedToken = authenticationProvider.authenticate(authentication);
                SecurityContextHolder.getContext().setAuthentication(authenticatedToken);
            } catch (AuthenticationException e) {
                SecurityContextHolder.clearContext();
                // The entry point writes the unauthorized response, and the chain is not
                // continued.
                unauthorizedEntryPoint.commence(request, response, e);
                return;
            }
        }
        // Example: a session for Papercut user 7 that receives userId="8" on a URI containing
        // /api/ is re-authenticated as user 8 and answered with 409; other paths continue normally
        // as user 8.
        if (isUserChanged && request.getRequestURI().contains("/api/")) {
            // Return 409 CONFLICT on user session change detection.
            response.setStatus(HttpStatus.CONFLICT.value());
            return;
        }
        filterChain.doFilter(request, response);
    }

    private Optional<String> findCustomAuthorizationHeader(HttpServletRequest request) {
        Enumeration<String> headers = request.getHeaders(HttpHeaders.AUTHORIZATION);
        while (headers.hasMoreElements()) {
            String header = headers.nextElement();
            if (header.startsWith(CUSTOM)) {
                return Optional.of(header);
            }
        }
        return Optional.empty();
    }
    
    private boolean isUserChanged(PapercutAuthorizationHeader authorization) {
        Authentication existingAuth = SecurityContextHolder.getContext().getAuthentication();
        // Only an existing Papercut token holding a BaristaPrincipal can count as a change; any
        // other authentication yields false and is left to authenticationIsRequired.
        if (existingAuth instanceof PapercutAuthenticationToken) {
            Object principal = existingAuth.getPrincipal();
            if (principal instanceof BaristaPrincipal) {
                BaristaPrincipal baristaPrincipal = (BaristaPrincipal) principal;
                // Compares the header id with the external id the provider stored in the
                // principal, not with the internal id.
                return baristaPrincipal.getExternalId() != authorization.getUserId();
            }
        }
        return false;
    }

    private boolean authenticationIsRequired() {
        Authentication existingAuth = SecurityContextHolder.getContext().getAuthentication();
        if (existingAuth == null || !existingAuth.isAuthenticated()) {
            // Not authenticted, then authentication is required.
            return true;
        }
        // The provider's token carries a BaristaPrincipal, while the filter's own unauthenticated
        // token carries only the user id, so any other principal forces a fresh lookup.
        if (existingAuth instanceof PapercutAuthenticationToken) {
            Object principal = existingAuth.getPrincipal();
            if (!(principal instanceof BaristaPrincipal)) {
                return true;
            }
        }
        // Spring reports anonymous tokens as authenticated, so they must be singled out here.
        if (existingAuth instanceof AnonymousAuthenticationToken) {
            return true;
        }
        return false;
    }
}
