package com.brarorex.barista.configuration;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Profile;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;
import org.springframework.stereotype.Component;
import org.springframework.web.servlet.resource.ResourceResolver;
import org.springframework.web.servlet.resource.ResourceResolverChain;

/*
    This class is used for serving dynamic routes defined in the React application.
    Files that match '*.*' pattern (with extensions) are served directly (favicon.*,
    locales.json, etc). All other addresses are resolved to the static index.html and
    further handled by the React Router.
*/
@Profile(SupportedProfiles.PROD)
@Component
public class ReactRouteResourceResolver implements ResourceResolver {
    private final static Logger log = LoggerFactory.getLogger(ReactRouteResourceResolver.class);

    private final Resource index;

    public ReactRouteResourceResolver() {
        // Loaded once from the classpath; whether the file exists is not checked here.
        index = new ClassPathResource("/static/index.html");
    }

    @Override
    public Resource resolveResource(HttpServletRequest request, String requestPath, List<? extends Resource> locations, ResourceResolverChain chain) {
        // Every path maps to index.html whatever the request, locations or chain. The chain is
        // never called, so resolvers after this one are never reached.
        return resolve(requestPath);
    }

    @Override
    public String resolveUrlPath(String resourcePath, List<? extends Resource> locations, ResourceResolverChain chain) {
        Resource resource = resolve(resourcePath);
        try {
            // The URL of index.html is returned for any resource path; if no URL can be built, the
            // bare file name is returned instead.
            return resource.getURL().toString();
        } catch (IOException e) {
            return resource.getFilename();
        }
    }

    private Resource resolve(String path) {
        log.debug("Assuming path [{}] to be a React route. Resolving to: {}.", path, this.index);
        return this.index;
    }
}
