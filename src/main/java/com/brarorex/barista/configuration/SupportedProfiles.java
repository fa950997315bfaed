/*
 * Spring profile names that the configuration classes' @Profile annotations select by.
 */
package com.brarorex.barista.configuration;

public interface SupportedProfiles {
    String PROD = "production";
    String DEMO = "demo";
    String DEV = "dev";
    String TEST = "test";
}
