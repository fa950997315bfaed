/*
 * Derives license values from the raw license data, and a missing unrestrictedExtras counts as
 * false.
 */
package com.brarorex.barista.integration.domain

import com.google.common.base.MoreObjects

class License(license: LicenseRaw) {

    val expiryDate = license.expiryDate
    val valid = license.licensed
    val trial = license.trialLicense
    val unrestrictedExtras = license.unrestrictedExtras ?: false
    /**
     * Trial licenses get 0 rooms. Otherwise the extra room count is used; if it is missing, it
     * falls back to 2 with unrestricted extras and to 0 without.
     */
    val rooms = if (trial) 0
    else if (unrestrictedExtras) license.extras?.extraJobTicketingRooms ?: 2 else license.extras?.extraJobTicketingRooms ?: 0


    override fun toString(): String {
        return MoreObjects.toStringHelper(this)
            .add("expiryDate", expiryDate)
            .add("valid", valid)
            .add("trial", trial)
            .add("unrestrictedExtras", unrestrictedExtras)
            .add("rooms", rooms)
            .toString()
    }
}
