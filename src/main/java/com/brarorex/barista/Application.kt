/*
 * Boots the Spring application either standalone through main or inside a servlet container
 * through configure, and attaches lifecycle listeners on both paths. When the app is ready, it
 * migrates email notification settings. Under the production profile it also fixes permissions on
 * room configuration files and deletes an installer marker file. Startup failure and readiness
 * both log the bound settings and feature toggles, and shutdown is logged only by the listener
 * that main registers.
 */
package com.brarorex.barista

import com.brarorex.barista.configuration.FeatureToggles
import com.brarorex.barista.configuration.SupportedProfiles
import com.brarorex.barista.configuration.settings.ApplicationSettings
import com.brarorex.barista.configuration.settings.LegacyEmailNotificationsSettings
import com.brarorex.barista.migration.fixFilePermissionsForDefaultRoomConfigurationFiles
import com.brarorex.barista.migration.migrateEmailNotificationSettings
import mu.KotlinLogging
import org.springframework.boot.SpringApplication
import org.springframework.boot.autoconfigure.SpringBootApplication
import org.springframework.boot.autoconfigure.domain.EntityScan
import org.springframework.boot.builder.SpringApplicationBuilder
import org.springframework.boot.context.event.ApplicationFailedEvent
import org.springframework.boot.context.event.ApplicationReadyEvent
import org.springframework.boot.context.properties.EnableConfigurationProperties
import org.springframework.boot.web.servlet.support.SpringBootServletInitializer
import org.springframework.cache.annotation.EnableCaching
import org.springframework.context.ApplicationListener
import org.springframework.context.event.ContextClosedEvent
import org.springframework.core.env.Profiles
import org.springframework.data.jpa.convert.threeten.Jsr310JpaConverters
import org.springframework.scheduling.annotation.EnableAsync
import org.springframework.scheduling.annotation.EnableScheduling
import java.io.IOException
import java.nio.file.Files
import java.nio.file.Paths

@SpringBootApplication
@EnableScheduling
@EnableAsync
@EnableCaching
@EnableConfigurationProperties(ApplicationSettings::class, LegacyEmailNotificationsSettings::class)
@EntityScan(basePackageClasses = [Application::class, Jsr310JpaConverters::class])
open class Application : SpringBootServletInitializer() {
    /**
     * Used when the app is deployed into a servlet container, where main is not called, so the
     * failure and ready listeners must be attached here.
     */
    override fun configure(application: SpringApplicationBuilder): SpringApplicationBuilder {
        return application
                .listeners(applicationFailed)
                .listeners(applicationStarted)
                .sources(Application::class.java)
    }
}

private val log = KotlinLogging.logger { }

private val applicationFailed = ApplicationListener<ApplicationFailedEvent> {
    // The context can be null when startup fails before it is created, so settings and toggles are
    // logged only if it exists, while the error itself is logged either way.
    if (null != it.applicationContext) {
        log.info { "Application settings: ${it.applicationContext.getBean(ApplicationSettings::class.java)}" }
        log.info { "Feature toggles: ${it.applicationContext.getBean(FeatureToggles::class.java)}" }
    }

    log.error(it.exception) { "PaperCut Job Ticketing failed to start. Please contact PaperCut support." }
}

private val applicationStarted = ApplicationListener<ApplicationReadyEvent> {
    val context = it.applicationContext
    // Runs in every profile, while the two file steps below run only when the production profile
    // is active.
    migrateEmailNotificationSettings(context)
    if (context.environment.acceptsProfiles(Profiles.of(SupportedProfiles.PROD))) {
        fixFilePermissionsForDefaultRoomConfigurationFiles()
        removeInstallerWaitingForApplicationReadyFile()
    }

    log.info { "Application settings: ${it.applicationContext.getBean(ApplicationSettings::class.java)}" }
    log.info { "Feature toggles: ${it.applicationContext.getBean(FeatureToggles::class.java)}" }
    log.info { "PaperCut Job Ticketing is ready." }
}

private val contextClosed = ApplicationListener<ContextClosedEvent> {
    log.info("PaperCut Job Ticketing has been stopped.")
}

private const val INSTALLER_WAITING_FOR_APPLICATION_READY_FILE =
        ".installer-waiting-for-application-ready"

/**
 * The entry point of this application.
 *
 * @param args command line arguments
 */
fun main(args: Array<String>) {
    // Dumps all system properties, which is visible only when debug logging is enabled for this
    // logger.
    log.debug { "System properties: ${System.getProperties()}" }
    val application = SpringApplication(Application::class.java)
    application.addListeners(applicationFailed)
    application.addListeners(applicationStarted)
    application.addListeners(contextClosed)
    application.run(*args)
}

private fun removeInstallerWaitingForApplicationReadyFile() {
    try {
        // The path is relative, so it resolves against the process working directory, for example
        // <workdir>/app/.installer-waiting-for-application-ready.
        val path = Paths.get("app", INSTALLER_WAITING_FOR_APPLICATION_READY_FILE)
        if (Files.exists(path)) {
            log.debug("Deleting '{}' file.", INSTALLER_WAITING_FOR_APPLICATION_READY_FILE)
            Files.delete(path)
        }
    } catch (exception: IOException) {
        // A failed delete is only logged as a warning and not rethrown, so the ready listener
        // still goes on to log the settings, toggles and ready message.
        log.warn("Unable to delete '{}' file. Details: {}", INSTALLER_WAITING_FOR_APPLICATION_READY_FILE, exception.message)
    }
}
