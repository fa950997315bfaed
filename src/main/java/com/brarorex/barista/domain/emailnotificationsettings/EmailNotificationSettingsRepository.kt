/*
 * Spring Data JPA repository giving CRUD access to EmailNotificationSettings by Long id.
 */
package com.brarorex.barista.domain.emailnotificationsettings

import org.springframework.data.jpa.repository.JpaRepository

interface EmailNotificationSettingsRepository : JpaRepository<EmailNotificationSettings, Long>
