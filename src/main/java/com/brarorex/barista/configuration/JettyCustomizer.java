/*
 * In the production profile, adds an HTTPS connector to the embedded Jetty server when the
 * configured keystore exists on the file system. customize resolves the keystore to an absolute
 * path and builds and starts an SslContextFactory from the HTTPS settings. It then registers a
 * server customizer that creates the TLS connector once Jetty builds its Server. A missing or
 * unresolvable keystore only logs and leaves HTTPS off, while a keystore that exists but cannot be
 * loaded stops startup with IllegalStateException.
 */
package com.brarorex.barista.configuration;

import com.brarorex.barista.configuration.settings.ApplicationSettings;
import com.brarorex.barista.configuration.settings.HttpsSettings;

import java.io.File;
import java.io.IOException;
import java.util.Optional;

import org.eclipse.jetty.server.Connector;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.SecureRequestCustomizer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.SslConnectionFactory;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.web.embedded.jetty.JettyServletWebServerFactory;
import org.springframework.boot.web.server.WebServerFactoryCustomizer;
import org.springframework.boot.web.servlet.server.ConfigurableServletWebServerFactory;
import org.springframework.context.annotation.Profile;
import org.springframework.core.io.Resource;
import org.springframework.stereotype.Component;

@Profile(SupportedProfiles.PROD)
@Component
public class JettyCustomizer implements WebServerFactoryCustomizer<ConfigurableServletWebServerFactory> {
    private static final Logger log = LoggerFactory.getLogger(JettyCustomizer.class);

    private final ApplicationSettings applicationSettings;

    @Autowired
    public JettyCustomizer(ApplicationSettings applicationSettings) {
        this.applicationSettings = applicationSettings;
    }

    @Override
    public void customize(ConfigurableServletWebServerFactory server) {
        HttpsSettings https = applicationSettings.getHttps();

        Optional<String> keyStore = keyStorePath(https.getKeystore());

        // Example: a keystore resource packed inside a jar has no File behind it, so keyStorePath
        // returns empty and this branch is skipped.
        if (keyStore.isPresent()) {
            SslContextFactory sslContextFactory = configureSslContextFactory(
                keyStore.get(),
                https.getKeystorePassword(),
                https.getKeystoreType(),
                https.getKeyAlias()
            );
            addHttpsConnector(server, sslContextFactory, https.getPort());
            log.info("Successfully configured HTTPS connector on port {}.", https.getPort());
        } else {
            log.info("Keystore {} is not present. HTTPS connector is off.", https.getKeystore().getDescription());
        }
    }

    /**
     * Returns the absolute path only when the resource maps to an existing file. A resource with
     * no file behind it makes getFile throw IOException, which is logged as a warning and treated
     * like a missing file.
     */
    private Optional<String> keyStorePath(Resource keyStore) {
        try {
            File keyStoreFile = keyStore.getFile();
            return keyStoreFile.exists() ? Optional.of(keyStoreFile.getAbsolutePath()) : Optional.empty();
        } catch (IOException e) {
            log.warn("Cannot resolve keystore file location: {}", keyStore.getDescription());
            return Optional.empty();
        }
    }

    private void addHttpsConnector(ConfigurableServletWebServerFactory server, SslContextFactory sslContextFactory, int port) {
        // The cast holds only for Jetty's factory; any other servlet server factory raises
        // ClassCastException here. The connector is built inside the customizer because the Server
        // it attaches to exists only when the factory creates the web server, and it is added next
        // to the connectors the server already has.
        JettyServletWebServerFactory jetty = (JettyServletWebServerFactory) server;

        jetty.addServerCustomizers(
            jettyServer -> {
                Connector connector = createSslConnector(sslContextFactory, jettyServer, port);
                jettyServer.addConnector(connector);
            }
        );
    }

    /*
        Configures the SSL context with the given keystore path, password, type and key alias.
        Fails with IllegalStateException if the keystore cannot be loaded.
     */
    private SslContextFactory configureSslContextFactory(String keyStorePath, String password, String keyStoreType, String keyAlias) {
        SslContextFactory sslContextFactory = new SslContextFactory();
        sslContextFactory.setKeyStorePath(keyStorePath);
        sslContextFactory.setKeyStoreType(keyStoreType);
        sslContextFactory.setKeyStorePassword(password);
        sslContextFactory.setCertAlias(keyAlias);
        try {
            // Starting the factory here loads the keystore at once, so a wrong password or bad
            // file fails during customization instead of on the first TLS handshake.
            sslContextFactory.start();
            return sslContextFactory;
        } catch (Exception e) {
            log.error("Failed to configure HTTPS connector (corrupted keystore or incorrect password).", e);
            throw new IllegalStateException("Failed to configure HTTPS connector.");
        }
    }

    private Connector createSslConnector(SslContextFactory sslContextFactory, Server server, int port) {
        HttpConfiguration https = new HttpConfiguration();
        // SecureRequestCustomizer marks requests arriving on this connector as secure, with the
        // https scheme and the TLS session details.
        https.addCustomizer(new SecureRequestCustomizer());
        // TLS is decoded first and then handed on to the HTTP connection factory named by the
        // http/1.1 next-protocol string.
        ServerConnector sslConnector =
            new ServerConnector(
                server,
                new SslConnectionFactory(sslContextFactory, "http/1.1"),
                new HttpConnectionFactory(https)
            );

        sslConnector.setPort(port);

        return sslConnector;
    }
}
