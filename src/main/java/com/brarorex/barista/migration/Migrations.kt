package com.brarorex.barista.migration

import com.brarorex.barista.configuration.settings.LegacyEmailNotificationsSettings
import com.brarorex.barista.domain.emailnotificationsettings.EmailNotificationSettings
import com.brarorex.barista.domain.emailnotificationsettings.EmailNotificationType
import com.brarorex.barista.domain.room.DefaultRoom
import com.brarorex.barista.domain.room.RoomRepository
import com.brarorex.barista.domain.room.makeRoomConfigurationFilesWritable
import mu.KotlinLogging
import org.springframework.context.ConfigurableApplicationContext
import java.nio.file.Files
import java.nio.file.Paths

private val log = KotlinLogging.logger { }

/**
 * Gives every room the notification settings of each type it lacks, enabled as the legacy
 * application-wide `email-notifications.enabled` setting says. Settings a room already has are
 * left alone, so running this at every start changes nothing the second time.
 */
fun migrateEmailNotificationSettings(context: ConfigurableApplicationContext) {
    val enabled = context.getBean(LegacyEmailNotificationsSettings::class.java).isEnabled
    val roomRepository = context.getBean(RoomRepository::class.java)
    val migrated = roomRepository.findAll().filter { room ->
        val missing = EmailNotificationType.values().filter { type -> room.emailNotificationSettings.none { it.type == type } }
        missing.forEach { room.emailNotificationSettings.add(EmailNotificationSettings(it, enabled)) }
        missing.isNotEmpty()
    }
    if (migrated.isNotEmpty()) {
        log.info { "Adding email notification settings (enabled = $enabled) to rooms ${migrated.map { it.id }}." }
        roomRepository.saveAll(migrated)
    }
}

/**
 * Makes the default room's configuration files, put in place by the installer, writable for
 * operators.
 */
fun fixFilePermissionsForDefaultRoomConfigurationFiles() {
    val roomFolder = Paths.get("config", "rooms", DefaultRoom.SHORT_NAME)
    if (Files.exists(roomFolder)) {
        makeRoomConfigurationFilesWritable(roomFolder, log)
    }
}
