/*
 * Holds the settings values returned by the settings endpoint. It extends ResourceSupport, so
 * hypermedia links can be attached to it, and it provides a readable string form for logging.
 */
package com.brarorex.barista.web.settings

import com.google.common.base.MoreObjects
import com.brarorex.barista.configuration.FeatureToggles
import org.springframework.hateoas.ResourceSupport

class SettingsResource(val roomsConfigPath: String,
                       val currency: String,
                       val fileUploadMaxSize: Long,
                       val activeProfiles: List<String>,
                       val fileTypeBlacklist: List<String>,
                       val featureToggles: FeatureToggles) : ResourceSupport() {

    /**
     * Built with Guava's toStringHelper, giving output such as SettingsResource{currency=EUR,
     * fileUploadMaxSize=1048576, ...}. Fields are listed in this order rather than constructor
     * order, and any links inherited from ResourceSupport are left out.
     */
    override fun toString() = MoreObjects.toStringHelper(this)
            .add("currency", currency)
            .add("fileUploadMaxSize", fileUploadMaxSize)
            .add("roomsConfigPath", roomsConfigPath)
            .add("activeProfiles", activeProfiles)
            .add("fileTypeBlacklist", fileTypeBlacklist)
            .add("featureToggles", featureToggles)
            .toString()
}
