/*
 * Runs a scheduled job, created only when anonymousUsageDataUpload.enabled is "true". Each run
 * resolves one organization id and hands it to three uploaders in turn, so all three data sets
 * carry the same id. The uploads run one after another on the scheduler thread.
 */
package com.brarorex.barista.analytics

import mu.KotlinLogging
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty
import org.springframework.scheduling.annotation.Scheduled
import org.springframework.stereotype.Service

private const val EVERY_DAY_AT_THREE_AM = "0 0 3 * * *"

/**
 * Task running on a configurable cron schedule (every day at 3 am by default) uploading different anonymous usage data sets.
 */
@Service
@ConditionalOnProperty(prefix = "anonymousUsageDataUpload", name = ["enabled"], havingValue = "true")
class AnonymousUsageDataUploadTask(
    private val organizationInfoProvider: OrganizationInfoProvider,
    private val installationDataUploader: InstallationDataUploader,
    private val productsDataUploader: ProductsDataUploader,
    private val usageDataUploader: UsageDataUploader) {

    private val log = KotlinLogging.logger {}

    /**
     * The anonymousUsageDataUpload.schedule property overrides the cron expression; the constant
     * is used only when that property is unset.
     */
    @Scheduled(cron = "\${anonymousUsageDataUpload.schedule:$EVERY_DAY_AT_THREE_AM}")
    private fun run() {

        log.info("Uploading anonymous usage data...")

        // If any step throws, the later uploads are skipped and the success message is not logged.
        val organizationId = organizationInfoProvider.organizationId()
        installationDataUploader.upload(organizationId)
        productsDataUploader.upload(organizationId)
        usageDataUploader.upload(organizationId)

        log.info("Anonymous usage data upload finished successfully.")
    }
}
