/*
 * Production and test provider that turns the user id taken from a Papercut header into an
 * authenticated token. It loads the user through the user service, grants OPERATOR to admins and
 * CUSTOMER otherwise, and wraps a BaristaPrincipal in a new Papercut token, which the filter
 * stores in the security context. A user the service cannot find becomes bad credentials, and a
 * service or Papercut failure becomes an internal authentication error.
 */
package com.brarorex.barista.security;

import com.brarorex.barista.configuration.SupportedProfiles;
import com.brarorex.barista.domain.user.User;
import com.brarorex.barista.domain.user.UserNotFoundException;
import com.brarorex.barista.domain.user.UserService;
import com.brarorex.barista.domain.user.UserServiceException;
import com.brarorex.barista.integration.PapercutServiceFailureException;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Profile;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.InternalAuthenticationServiceException;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.stereotype.Component;

@Profile({SupportedProfiles.PROD, SupportedProfiles.TEST})
@Component
public class PapercutAuthenticationProvider implements AuthenticationProvider {

    private static final Logger log = LoggerFactory.getLogger(PapercutAuthenticationProvider.class);

    private final UserService userService;

    @Autowired
    public PapercutAuthenticationProvider(UserService userService) {
        this.userService = userService;
    }

    @Override
    public Authentication authenticate(Authentication authentication) throws AuthenticationException {
        // The principal must be a boxed long, as in the token the filter builds from the header;
        // any other type throws ClassCastException before the try.
        long userId = (long) authentication.getPrincipal();
        log.info("Authenticating '{}'.", userId);
        try {
            User user = userService.find(userId);
            Authentication token = authenticatedToken(user);
            log.info("Successfully authenticated '{}'. Authenticated token: {}.", userId, token);
            return token;
        } catch (PapercutServiceFailureException | UserServiceException e) {
            log.error("Cannot fetch user details.", e);
            throw new InternalAuthenticationServiceException("Cannot fetch user details.", e);
        } catch (UserNotFoundException e) {
            log.debug("No user details found for '{}'.", authentication.getPrincipal());
            throw new BadCredentialsException("Invalid credentails.", e);
        }
    }

    @Override
    public boolean supports(Class<?> authentication) {
        return PapercutAuthenticationToken.class.isAssignableFrom(authentication);
    }

    private Authentication authenticatedToken(User user) {
        String role = user.isAdmin() ? BaristaRoles.OPERATOR : BaristaRoles.CUSTOMER;
        List<GrantedAuthority> authorities = Collections.singletonList(new SimpleGrantedAuthority("ROLE_" + role));
        // "[empty]" fills the credentials slot because the Papercut header carries no password.
        BaristaPrincipal principal = new BaristaPrincipal(user.getName(), "[empty]", authorities, user.getId(),
                user.getFullName(), user.getExternalId(), user.getEmail());
        return new PapercutAuthenticationToken(principal);
    }
}
