/*
 * Development-profile login that accepts a username/password token, looks the username up in the
 * in-memory dev directory, then loads the application user by the directory id. From the dev
 * user's admin flag and the loaded user it builds a BaristaPrincipal with one role and returns a
 * new username/password token carrying it. A directory miss and an unknown user both end as
 * BadCredentialsException, while user service failures become an internal authentication error.
 */
package com.brarorex.barista.security;

import com.brarorex.barista.configuration.SupportedProfiles;
import com.brarorex.barista.domain.user.User;
import com.brarorex.barista.domain.user.UserNotFoundException;
import com.brarorex.barista.domain.user.UserService;
import com.brarorex.barista.domain.user.UserServiceException;
import com.brarorex.barista.security.DevUserDirectory.DevUser;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Profile;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.InternalAuthenticationServiceException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.stereotype.Component;

@Profile(SupportedProfiles.DEV)
@Component
public class DevAuthenticationProvider implements AuthenticationProvider {

    private static final Logger log = LoggerFactory.getLogger(DevAuthenticationProvider.class);

    private final UserService userService;

    private final DevUserDirectory userRepository;

    @Autowired
    public DevAuthenticationProvider(UserService userService, DevUserDirectory userRepository) {
        this.userService = userService;
        this.userRepository = userRepository;
    }

    @Override
    public Authentication authenticate(Authentication authentication) throws AuthenticationException {
        String username = authentication.getName();
        // The credentials are only copied into the principal and the returned token; the directory
        // lookup below is by username.
        String password = authentication.getCredentials().toString();
        try {
            log.info("Authenticating '{}'", username);
            // A directory miss throws BadCredentialsException straight out of this method, because
            // only the two exceptions caught below are translated.
            DevUser devUser = authenticate(username);
            // Looks the user up by the directory id, so the directory and the user service must
            // agree on ids.
            User user = userService.find(devUser.getId());
            Authentication token = authenticatedToken(devUser, user, password);
            log.info("Successfully authenticated '{}'. Authenticated token: {}.", username, token);
            return token;
        } catch (UserServiceException e) {
            log.error("Cannot fetch user details.", e);
            throw new InternalAuthenticationServiceException("Cannot detch user details.", e);
        } catch (UserNotFoundException e) {
            log.debug("No user details found for '{}'.", username);
            throw new BadCredentialsException("Invalid credentails.", e);
        }
    }

    @Override
    public boolean supports(Class<?> authentication) {
        // Only username/password tokens and their subclasses are routed to this provider.
        return UsernamePasswordAuthenticationToken.class.isAssignableFrom(authentication);
    }

    private DevUser authenticate(String username) {
        // Matching is a case-insensitive substring test that takes the first hit in list order, so
        // "oper" resolves to the user "operator".
        return userRepository.find(username).orElseThrow(() -> {
            log.info("Incorrect username or password for '{}'.", username);
            return new BadCredentialsException("Invalid credentials.");
        });
    }

    private Authentication authenticatedToken(DevUser devUser, User user, String password) {
        // Directory admins get OPERATOR and everyone else CUSTOMER; the ROLE_ prefix lets Spring
        // hasRole checks match the bare names.
        String role = devUser.isAdmin() ? BaristaRoles.OPERATOR : BaristaRoles.CUSTOMER;
        List<GrantedAuthority> authorities = Collections.singletonList(new SimpleGrantedAuthority("ROLE_" + role));
        BaristaPrincipal principal = new BaristaPrincipal(user.getName(), password, authorities, user.getId(),
                user.getFullName(), user.getExternalId(), user.getEmail());
        log.info("Authenticated user identity: {}", principal);
        return new UsernamePasswordAuthenticationToken(principal, password, principal.getAuthorities());
    }
}
