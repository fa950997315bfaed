/*
 * Registers web MVC beans by profile: in dev, CORS for the API, and in production, static file
 * serving with a fallback that sends every other path to the React index page. In all profiles it
 * adds ETag handling for product images and a multipart resolver whose per-file limit comes from
 * application settings.
 */
package com.brarorex.barista.configuration;

import java.util.EnumSet;
import java.util.concurrent.TimeUnit;

import javax.servlet.DispatcherType;

import com.brarorex.barista.configuration.settings.ApplicationSettings;

import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;
import org.springframework.http.CacheControl;
import org.springframework.util.unit.DataSize;
import org.springframework.web.filter.ShallowEtagHeaderFilter;
import org.springframework.web.multipart.commons.CommonsMultipartResolver;
import org.springframework.web.servlet.config.annotation.CorsRegistry;
import org.springframework.web.servlet.config.annotation.ResourceHandlerRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;
import org.springframework.web.servlet.resource.PathResourceResolver;

@Configuration
public class WebMvcConfiguration {
    @Profile(SupportedProfiles.DEV)
    @Bean
    public WebMvcConfigurer corsRegistryConfigAdapter() {
        return new WebMvcConfigurer() {
            @Override
            public void addCorsMappings(CorsRegistry registry) {
                registry.addMapping("/api/**");
            }
        };
    }

    @Profile(SupportedProfiles.PROD)
    @Bean
    public WebMvcConfigurer resourceHandlerRegistryConfigAdapter(ReactRouteResourceResolver reactRouteResourceResolver) {
        return new WebMvcConfigurer() {
            @Override
            public void addResourceHandlers(ResourceHandlerRegistry registry) {
                // A path with a dot, like /favicon.ico, matches this more specific pattern and is
                // served from classpath:/static/; a max age of 0 makes browsers revalidate on
                // every load.
                registry
                    .addResourceHandler("/**/*.*")
                    .addResourceLocations("classpath:/static/")
                    .setCacheControl(CacheControl.maxAge(0, TimeUnit.MINUTES))
                    .resourceChain(true)
                    .addResolver(new PathResourceResolver()); // Serve static resources (favicon.*, manifests, etc)

                registry
                    .addResourceHandler("/**", "/index.html")
                    .addResourceLocations("classpath:/static/")
                    .resourceChain(true)
                    .addResolver(reactRouteResourceResolver); // Resolve react routes (like /sales, /login)
            }
        };
    }

    @Bean
    public FilterRegistrationBean shallowEtagHeaderFilter() {
        FilterRegistrationBean<ShallowEtagHeaderFilter> bean = new FilterRegistrationBean<>();
        bean.setFilter(new ShallowEtagHeaderFilter());
        // Covering all dispatcher types means forwards and error dispatches to product images also
        // get an ETag. A request whose If-None-Match equals the body hash receives 304 without the
        // body.
        bean.setDispatcherTypes(EnumSet.allOf(DispatcherType.class));
        bean.addUrlPatterns("/products-images/*");
        return bean;
    }

    /**
     * The DispatcherServlet takes the resolver named "multipartResolver"; the settings endpoint
     * reads the limit from it as "resolver". A file over file-upload-max-size is refused.
     */
    @Bean(name = {"multipartResolver", "resolver"})
    public CommonsMultipartResolver multipartResolver(ApplicationSettings settings) {
        CommonsMultipartResolver resolver = new CommonsMultipartResolver();
        // Example: a setting of 10MB parses to 10485760 bytes, and a value without a unit is read
        // as bytes. Only the per-file limit is set, so the total request size stays unbounded
        // here.
        resolver.setMaxUploadSizePerFile(DataSize.parse(settings.getFileUploadMaxSize()).toBytes());
        return resolver;
    }
}
