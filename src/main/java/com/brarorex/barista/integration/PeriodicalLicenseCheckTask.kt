package com.brarorex.barista.integration

import com.brarorex.barista.domain.room.UnpublishUnlicencedRoomsService
import org.springframework.context.annotation.Profile
import org.springframework.scheduling.annotation.Scheduled
import org.springframework.stereotype.Service

/**
 * Spring cron has six fields starting with seconds, so this fires at 01:00:00 every day.
 */
private const val EVERY_DAY_AT_ONE_AM = "0 0 1 * * *"

/**
 * Registered only under the production profile.
 */
@Service
@Profile("production")
class PeriodicalLicenseCheckTask(
    private val papercutService: PapercutService,
    private val unpublishUnlicencedRoomsService: UnpublishUnlicencedRoomsService
) {

    /**
     * Goal of this scheduled method is to periodically check the papercut license and process it.
     */
    @Scheduled(cron = EVERY_DAY_AT_ONE_AM)
    @Suppress("unused")
    private fun run() = unpublishUnlicencedRoomsService.process(papercutService.license())

}
