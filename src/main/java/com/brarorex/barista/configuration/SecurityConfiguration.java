/*
 * Sets up web security for two separate setups chosen by Spring profile: production and test
 * authenticate through the PaperCut filter, and dev through HTTP basic with a dev authentication
 * provider. Both adapters share configureLogout and configureAccessRestrictions, and both use the
 * logout handler and entry point beans declared at the end. So logout answers with a bare 200, and
 * refused access gets the same error response in every profile. Pre and post method security
 * annotations are switched on for the whole application.
 */
package com.brarorex.barista.configuration;

import com.brarorex.barista.integration.PapercutSecretProvider;
import com.brarorex.barista.security.DevAuthenticationProvider;
import com.brarorex.barista.security.PapercutAuthenticationFilter;
import com.brarorex.barista.security.PapercutAuthenticationProvider;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;
import org.springframework.core.env.Environment;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.security.authentication.AuthenticationServiceException;
import org.springframework.security.config.annotation.method.configuration.EnableGlobalMethodSecurity;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.builders.WebSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter;
import org.springframework.security.web.AuthenticationEntryPoint;
import org.springframework.security.web.authentication.logout.LogoutSuccessHandler;
import org.springframework.security.web.authentication.www.BasicAuthenticationFilter;
import org.springframework.security.web.util.matcher.AndRequestMatcher;
import org.springframework.security.web.util.matcher.AntPathRequestMatcher;
import org.springframework.security.web.util.matcher.NegatedRequestMatcher;
import org.springframework.security.web.util.matcher.OrRequestMatcher;

@Configuration
@EnableGlobalMethodSecurity(prePostEnabled = true)
public class SecurityConfiguration {
    // Separate security beans for production/test (PaperCut authentication filter)
    // and dev (HTTP basic authentication) profiles.
    @Profile({ SupportedProfiles.PROD, SupportedProfiles.TEST })
    @Bean
    public WebSecurityConfigurerAdapter securityProd(Environment environment,
                                                     PapercutSecretProvider secretProvider,
                                                     PapercutAuthenticationProvider authenticationProvider,
                                                     AuthenticationEntryPoint unauthorizedEntryPoint,
                                                     LogoutSuccessHandler logoutSuccessHandler) {
        return new WebSecurityConfigurerAdapter() {
            @Override
            protected void configure(HttpSecurity http) throws Exception {
                http.csrf().disable();
                // With anonymous access disabled, a request the filter does not authenticate
                // carries no Authentication at all, so protected paths go straight to
                // unauthorizedEntryPoint.
                http.anonymous().disable();
                http.exceptionHandling().authenticationEntryPoint(unauthorizedEntryPoint);
                // The PaperCut filter sits before the basic-authentication filter position, so it
                // sets the authentication before any later filter or access check runs.
                http.addFilterBefore(papercutAuthenticationFilter(), BasicAuthenticationFilter.class);

                configureLogout(http, logoutSuccessHandler);
                configureAccessRestrictions(http);
            }

            @Override
            public void configure(WebSecurity web) {
                // GET requests for paths with a file extension skip the security filter chain
                // entirely, except under /api, /files, /reports and /products-images, which still
                // pass through it.
                web.ignoring().requestMatchers(new AndRequestMatcher(
                        new AntPathRequestMatcher("**/*.*", HttpMethod.GET.name()),
                        new NegatedRequestMatcher(new OrRequestMatcher(
                                new AntPathRequestMatcher("/api/**"),
                                new AntPathRequestMatcher("/files/**"),
                                new AntPathRequestMatcher("/reports/**"),
                                new AntPathRequestMatcher("/products-images/**")))));
            }

            // Builds a new filter instance on each call; configure calls it once while setting up
            // the chain.
            private PapercutAuthenticationFilter papercutAuthenticationFilter() {
                return new PapercutAuthenticationFilter(environment, secretProvider, authenticationProvider, unauthorizedEntryPoint);
            }
        };
    }

    @Profile(SupportedProfiles.DEV)
    @Bean
    public WebSecurityConfigurerAdapter securityDev(DevAuthenticationProvider authenticationProvider,
                                                    AuthenticationEntryPoint unauthorizedEntryPoint,
                                                    LogoutSuccessHandler logoutSuccessHandler) {
        return new WebSecurityConfigurerAdapter() {
            @Override
            protected void configure(HttpSecurity http) throws Exception {
                http.csrf().disable();
                // Dev credentials are checked by DevAuthenticationProvider through HTTP basic, and
                // a failed or missing login goes to the same entry point as in production.
                http.authenticationProvider(authenticationProvider);
                http.httpBasic().authenticationEntryPoint(unauthorizedEntryPoint);

                configureLogout(http, logoutSuccessHandler);
                configureAccessRestrictions(http);
            }
        };
    }

    private void configureLogout(HttpSecurity http, LogoutSuccessHandler logoutSuccessHandler) throws Exception {
        http.logout().logoutUrl("/api/logout").logoutSuccessHandler(logoutSuccessHandler);
    }

    private void configureAccessRestrictions(HttpSecurity http) throws Exception {
        http.authorizeRequests().antMatchers(HttpMethod.OPTIONS, "/api/**").permitAll();
        http.authorizeRequests().antMatchers("/api/internal/**", "/api/language", "/api/analytics").permitAll(); // Open API
        http.authorizeRequests().antMatchers("/api/**", "/files/**", "/reports/**", "/products-images/**").authenticated(); // Authenticated API
    }

    @Bean
    public LogoutSuccessHandler logoutSuccessHandler() {
        // Answers a logout with status 200, a JSON content type and an empty body.
        return (request, response, authentication) -> {
            response.setStatus(HttpStatus.OK.value());
            response.setContentType(MediaType.APPLICATION_JSON_VALUE);
        };
    }

    @Bean
    public AuthenticationEntryPoint unauthorizedEntryPoint() {
        // AuthenticationServiceException signals a failure inside the authentication machinery
        // rather than bad credentials, so it maps to 500. Every other AuthenticationException,
        // such as missing or rejected credentials, maps to 401, and the exception message is
        // appended to the error text.
        return (request, response, authException) ->
                response.sendError(authException instanceof AuthenticationServiceException ? 500 : 401,
                        "You do not meet requirements to access PaperCut Job Ticketing security domain. " +
                                "Details: " + authException.getMessage());
    }
}
